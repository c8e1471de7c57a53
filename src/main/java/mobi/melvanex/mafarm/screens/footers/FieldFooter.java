/*
 * Footer for the selected field: a plant carousel, the field's level, leaf reward and time until
 * ready, and a button that upgrades the field for leaves. Every value is read through
 * getSelectedBuilding, which the subclass supplies, so the panel follows whichever field is
 * selected. The carousel sends plant choices to the server. refresh resyncs the carousel when the
 * user's level or the field's plant changes.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PlantCarousel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class FieldFooter extends AbstractFooter {

  private final PlantCarousel plantCarousel;
  /**
   * Last plant and user level the carousel was synced to; both start at 0.
   */
  private int lastPlant;
  private int lastLevel;

  public FieldFooter() {
    add(GameApplication.get().createLabel(TranslateWord.FIELD.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad).colspan(2);
    row();
    plantCarousel = new PlantCarousel() {
      @Override
      protected Building getField() {
        return getSelectedBuilding();
      }

      @Override
      protected void onPlantChanged() {
        // Sends the change without a callback and records it, so the next refresh does not redraw
        // the carousel for the same plant.
        GameApplication.get().remoteClient.changePlant(getSelectedBuilding().id, getSelectedBuilding().plant, null);
        lastPlant = getSelectedBuilding().plant;
      }
    };
    add(plantCarousel).expandX().fillX();
    row();
    add(new Table() {
      {
        add(new IconLabel(GameApplication.get().star) {
          @Override
          protected long getValue() {
            return getSelectedBuilding().level;
          }

          @Override
          protected String formatValue(long value) {
            return TranslateWord.LEVEL.translate(super.formatValue(value));
          }
        });
        add(new IconLabel(GameApplication.get().leaf) {
          @Override
          protected long getValue() {
            return getSelectedBuilding().leafsReward;
          }
        }).padLeft(GameApplication.get().pad);
        add(new TimeLabel(GameApplication.get().clock) {
          @Override
          protected Label createLabel() {
            return GameApplication.get().createLabel(formatValue(getValue()));
          }

          @Override
          protected long getValue() {
            return getSelectedBuilding().timeToReady();
          }

          @Override
          protected String formatValue(long value) {
            // A time of zero or less shows the ready word instead of a countdown.
            return value > 0 ? super.formatValue(value) : TranslateWord.READY.translate();
          }
        }).padLeft(GameApplication.get().pad);
      }
    }).padTop(GameApplication.get().pad);
    row();
    add(new PressButton() {
      {
        add(GameApplication.get().createLabel(TranslateWord.UPGRADE_FIELD.translate()));
        add(new IconLabel(GameApplication.get().leaf) {
          @Override
          protected long getValue() {
            return getSelectedBuilding().upgradePrice;
          }
        }).padLeft(GameApplication.get().pad);
      }

      @Override
      protected void onPress() {
        // Sends the upgrade with no callback, so nothing here reacts to the response.
        GameApplication.get().remoteClient.upgradeBuilding(getSelectedBuilding().id, null);
      }

      @Override
      protected boolean isEnabled() {
        // Enabled when the user's leaves cover this field's upgrade price.
        long upgradePrice = getSelectedBuilding().upgradePrice;
        return GameApplication.get().user.canPayLeafs(upgradePrice);
      }
    }).padTop(GameApplication.get().pad);
  }

  public void refresh() {
    // A level change rebuilds the whole carousel and takes priority. Only when the level is
    // unchanged is a plant change handled, by updating the elements for the new plant.
    if (lastLevel != GameApplication.get().user.level) {
      lastLevel = GameApplication.get().user.level;
      plantCarousel.refresh();
    } else if (lastPlant != getSelectedBuilding().plant) {
      lastPlant = getSelectedBuilding().plant;
      plantCarousel.refreshPlantElements(lastPlant);
    }
  }

  protected abstract Building getSelectedBuilding();
}
