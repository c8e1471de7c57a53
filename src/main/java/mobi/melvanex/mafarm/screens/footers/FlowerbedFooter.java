/*
 * Flowerbed footer showing the user's maximum daily ruby income, with a hint that levelling up
 * raises it, plus a button to plant all fields. The button loads selection info from the server
 * and hands the returned plant catalog to the subclass to show a dialog.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.SelectionPlant;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class FlowerbedFooter extends AbstractFooter {
  /**
   * Pad unit copied at construction and used for the gap above the button.
   */
  private final float pad = GameApplication.get().pad;

  public FlowerbedFooter() {
    add(GameApplication.get().createLabel(TranslateWord.FLOWERBED.translate(), GameConfig.PANEL_HEADER_COLOR)).colspan(2).padBottom(GameApplication.get().pad);
    row();
    add(GameApplication.get().createLabel(TranslateWord.DAILY_INCOME.translate())).padRight(GameApplication.get().pad).right();
    add(new IconLabel(GameApplication.get().ruby) {
      @Override
      protected long getValue() {
        return GameApplication.get().user.dailyRewardMax;
      }
    }).left();
    row();
    add(GameApplication.get().createLabel(TranslateWord.LEVEL_UP_FOR_INCREASE_YOUR_INCOME.translate(), GameApplication.get().smallFont)).padTop(GameApplication.get().pad).colspan(2);
    row();
    add(new Table() {
      {
        add(new PressButton() {
          {
            add(GameApplication.get().createLabel(TranslateWord.PLANT_ALL_FIELDS.translate())).padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad);
          }

          @Override
          protected void onPress() {
            GameApplication.get().remoteClient.loadSelectionInfo(new NetworkCallback() {
              @Override
              public void response(NetworkPacket response) {
                // Runs when the server answers, so the dialog opens with the fetched catalog.
                callCatalogDialog(response.plantCatalog);
              }
            });
          }
        }).padTop(FlowerbedFooter.this.pad);
      }
    }).colspan(2).row();
  }

  protected abstract void callCatalogDialog(List<SelectionPlant> plantCatalog);
}
