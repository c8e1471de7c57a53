/*
 * Windmill footer with three buttons: one buys a fixed small amount of energy, one refills the
 * whole energy capacity, and one pays rubies to finish every unready field. Prices come from the
 * user's dictionary, and each button's enabled state is computed from live user values. refresh
 * must run to set the ruby cost shown and used by the speed-up button, because rubiesToPay stays 0
 * until then. Subclasses send the purchases and play the fly animation.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class EnergyBuyFooter extends AbstractFooter {
  private IconLabel lowEnergyIconLabel;
  private IconLabel maxEnergyIconLabel;
  private Label rubyLabel;
  /**
   * Sum of speed-up prices for fields not yet ready, set by refresh; a value of 0 disables the
   * speed-up button.
   */
  private int rubiesToPay;

  public EnergyBuyFooter() {
    final Table internalTable = new Table();
    add(internalTable);
    internalTable.add(GameApplication.get().createLabel(TranslateWord.WINDMILL.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);
    internalTable.row();
    internalTable.add(GameApplication.get().createLabel(TranslateWord.BUY_ENERGY.translate(), GameApplication.get().smallFont)).padBottom(GameApplication.get().pad);
    //////////// Buy energy
    internalTable.row();
    // Read once at construction, so a later change to the dictionary does not reach this button
    // until the footer is rebuilt.
    final int lowEnergyAmount = GameApplication.get().user.dictionary.lowEnergyAmount;
    // Each button is at least two thirds of the screen width in pixels, measured at construction.
    final float minInternalTableWidth = Gdx.graphics.getWidth() * 0.66f;
    internalTable.add(new PressButton() {
      {
        add(lowEnergyIconLabel = new IconLabel(GameApplication.get().energy) {
          @Override
          protected long getValue() {
            return lowEnergyAmount;
          }
        }).padRight(GameApplication.get().pad);
        add(GameApplication.get().createLabel(TranslateWord.FOR_ZA.translate()));
        add(new IconLabel(GameApplication.get().coin) {
          @Override
          protected long getValue() {
            // Casts to long before multiplying so the shown price cannot overflow int; an
            // energyPrice of 3 with 20 energy shows 60.
            return (long) GameApplication.get().user.dictionary.energyPrice * lowEnergyAmount;
          }

          @Override
          protected String formatValue(long value) {
            // Shows the raw number, bypassing the base label formatting.
            return String.valueOf(value);
          }
        }).padLeft(GameApplication.get().pad);
      }

      @Override
      protected void onPress() {
        flyImage(GameApplication.get().energy, lowEnergyIconLabel.getImagePosition(), lowEnergyAmount);
        callBuyEnergy(lowEnergyAmount);
      }

      @Override
      protected boolean isEnabled() {
        // Enabled only when the purchase keeps energy within maxEnergy and the coins cover it: at
        // 95 of 100 energy, a pack of 10 stays disabled.
        return GameApplication.get().user.energy + lowEnergyAmount <= GameApplication.get().user.maxEnergy &&
                GameApplication.get().user.coins >= GameApplication.get().user.dictionary.energyPrice * lowEnergyAmount;
      }
    }).minWidth(minInternalTableWidth);
    internalTable.row();
    internalTable.add(new PressButton() {
      {
        add(maxEnergyIconLabel = new IconLabel(GameApplication.get().energy) {
          @Override
          protected long getValue() {
            return GameApplication.get().user.maxEnergy;
          }
        }).padRight(GameApplication.get().pad);
        add(GameApplication.get().createLabel(TranslateWord.FOR_ZA.translate()));
        add(new IconLabel(GameApplication.get().coin) {
          @Override
          protected long getValue() {
            return (long) GameApplication.get().user.dictionary.energyPrice * GameApplication.get().user.maxEnergy;
          }

          @Override
          protected String formatValue(long value) {
            return String.valueOf(value);
          }
        }).padLeft(GameApplication.get().pad);
      }

      @Override
      protected void onPress() {
        flyImage(GameApplication.get().energy, maxEnergyIconLabel.getImagePosition(), GameApplication.get().user.maxEnergy);
        callBuyEnergy(GameApplication.get().user.maxEnergy);
      }

      @Override
      protected boolean isEnabled() {
        // The full refill is offered only at exactly zero energy, so the amount bought equals the
        // whole capacity.
        return GameApplication.get().user.energy == 0 &&
                GameApplication.get().user.coins >= GameApplication.get().user.dictionary.energyPrice * GameApplication.get().user.maxEnergy;
      }
    }).minWidth(minInternalTableWidth);
    //////////// Harvest
    internalTable.row();
    internalTable.add(new PressButton() {
      {
        add(GameApplication.get().createLabel(TranslateWord.SPEED_UP_HARVEST_FOR.translate())).padRight(GameApplication.get().pad);
        rubyLabel = GameApplication.get().createLabel("0");
        // The ruby icon is a square as tall as the label font's line height.
        add(new Image(GameApplication.get().ruby))
                .size(rubyLabel.getStyle().font.getLineHeight())
                .padRight(rubyLabel.getStyle().font.getLineHeight() / 8)
                .padRight(GameApplication.get().pad2);
        add(rubyLabel);
      }

      @Override
      protected void onPress() {
        speedUpHarvest(rubiesToPay);
      }

      @Override
      protected boolean isEnabled() {
        return rubiesToPay > 0 && GameApplication.get().user.canPayRubies(rubiesToPay);
      }
    }).minWidth(minInternalTableWidth);
  }

  public void refresh() {
    // Recounted from scratch each time: with speedUpOneHarvestPrice 2 and three of five fields
    // unready, the total is 6.
    rubiesToPay = 0;
    int speedUpOneHarvestPrice = GameApplication.get().user.dictionary.speedUpOneHarvestPrice;
    for (Building building : GameApplication.get().user.getFields()) {
      if (!building.isReady()) {
        rubiesToPay += speedUpOneHarvestPrice;
      }
    }
    // The label and the button's enabled check both read this total, so they agree after each
    // refresh.
    rubyLabel.setText(rubiesToPay);
  }

  protected abstract void callBuyEnergy(int energyToBuy);

  protected abstract void flyImage(final TextureRegion textureRegion, Vector2 position, long amount);

  protected abstract void speedUpHarvest(int rubiesToPay);
}
