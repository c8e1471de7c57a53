/*
 * Footer for a selected decoration: it shows the decoration's picture above a button that sells it
 * for the dictionary's decoration price. The owning screen supplies the building id and the
 * texture through the setters. Subclasses implement the sale request and the coin animation, and
 * the button calls them in that order.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class DecorationFooter extends AbstractFooter {
  private int buildingId;
  private IconLabel coinLabel;
  private TextureRegion textureRegion;

  public DecorationFooter() {
    // Returns whatever the textureRegion field holds when asked, so setTextureRegion changes the
    // picture without rebuilding the table.
    add(new DynamicTextureImage() {
      @Override
      protected TextureRegion getTexture() {
        return textureRegion;
      }

    }).size(GameApplication.get().btnSize);
    row();
    add(new PressButton() {
      {
        add(GameApplication.get().createLabel(TranslateWord.SELL_FOR.translate())).padRight(GameApplication.get().pad2);
        add(coinLabel = new IconLabel(GameApplication.get().coin) {
          @Override
          protected long getValue() {
            return GameApplication.get().user.dictionary.decorationPrice;
          }
        }).padLeft(GameApplication.get().pad2);
      }

      @Override
      protected void onPress() {
        // Animates coins from the price label's icon, then sends the sale for the buildingId
        // stored at the moment of the press.
        flyImage(GameApplication.get().coin, coinLabel.getImagePosition(), GameApplication.get().user.dictionary.decorationPrice);
        callSellBuilding(buildingId);
      }
    });
  }

  public int getBuildingId() {
    return buildingId;
  }

  public void setBuildingId(int buildingId) {
    this.buildingId = buildingId;
  }

  public void setTextureRegion(TextureRegion textureRegion) {
    this.textureRegion = textureRegion;
  }

  protected abstract void callSellBuilding(int buildingId);

  protected abstract void flyImage(TextureRegion textureRegion, Vector2 position, long amount);
}
