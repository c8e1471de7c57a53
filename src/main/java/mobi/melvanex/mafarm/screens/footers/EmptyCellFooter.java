/*
 * Build menu for an empty cell: a header over a sideways-scrolling row of buttons, one per
 * building type in the user's availableBuildings. refresh rebuilds the row only when the user's
 * level or that map has changed since the last rebuild, and buttons are sorted by unlock level,
 * then by type. Pressing a button buys that building at the selected cell through the remote
 * client, after a confirmation dialog for expensive fields. When the server responds, the subclass
 * is notified and the menu refreshes.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.FixedScrollPane;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class EmptyCellFooter extends AbstractFooter {
  /**
   * Map last rendered, keyed by building type as a decimal string, with the user level that
   * unlocks each type as its value.
   */
  private Map<String, Integer> lastBuildings = new HashMap<String, Integer>();
  private int lastLevel;
  private final Table internalTable = new Table();

  public EmptyCellFooter() {
    ScrollPane scrollPane = new FixedScrollPane(internalTable);
    // The arguments are (x, y): x scrolling stays on and y is disabled, so the button row scrolls
    // sideways only.
    scrollPane.setScrollingDisabled(false, true);
    add(GameApplication.get().createLabel(TranslateWord.BUILD.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);
    row();
    add(scrollPane);
  }

  public void refresh() {
    // Starts as level 0 and an empty map, so the first call with a nonzero level or any buildings
    // fills the table.
    if (lastLevel != GameApplication.get().user.level || !lastBuildings.equals(GameApplication.get().user.availableBuildings)) {
      lastLevel = GameApplication.get().user.level;
      lastBuildings = GameApplication.get().user.availableBuildings;
      refreshInternal();
    }
  }

  private void refreshInternal() {
    internalTable.clear();
    // Copies the entries into a list so they can be sorted, since a Map gives no order to rely on.
    List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(lastBuildings.entrySet());
    Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
      @Override
      public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
        // Sorts by unlock level, then by numeric type: {"5":3, "2":3, "7":1} gives 7, 2, 5. Keys
        // must be integer strings, or parseInt throws.
        int val = o1.getValue() - o2.getValue();
        if (val == 0) {
          val = Integer.parseInt(o1.getKey()) - Integer.parseInt(o2.getKey());
        }
        return val;
      }
    });
    final int userLevel = GameApplication.get().user.level;
    for (int i = 0; i < entryList.size(); i++) {
      final int type = Integer.parseInt(entryList.get(i).getKey());
      final int buildingLevel = lastBuildings.get(entryList.get(i).getKey());
      internalTable.add(new PressButton(GameApplication.get().buttonSquare, GameApplication.get().buttonSquareTouched, GameApplication.get().buttonSquareDisabled,
              GameApplication.get().buttonSquareDisabledTouched) {
        {
          padTop(2 * GameApplication.get().pad);
          padBottom(2 * GameApplication.get().pad);
          TextureRegion textureRegion = getTextureRegion(type);
          // The image is btnSize wide and keeps the region's aspect ratio: a 64x96 region at
          // btnSize 80 becomes 80 by 120.
          add(new Image(textureRegion))
                  .size(GameApplication.get().btnSize, (float) GameApplication.get().btnSize * textureRegion.getRegionHeight() / textureRegion.getRegionWidth())
                  .expandY();
          row();
          // A type still locked at the user's level shows its unlock level instead of a price. An
          // unlocked free type gets an empty cell, so the buttons keep the same layout.
          if (buildingLevel > userLevel) {
            add(GameApplication.get().createLabel(TranslateWord.LEVEL.translate(String.valueOf(lastBuildings.get(String.valueOf(type))))));
          } else {
            if (getBuildingPrice(type) > 0) {
              add(new IconLabel(GameApplication.get().coin) {
                @Override
                protected Label createLabel() {
                  return GameApplication.get().createLabel(formatValue(getValue()));
                }

                @Override
                protected long getValue() {
                  return getBuildingPrice(type);
                }
              });
            } else {
              add();
            }
          }
        }

        @Override
        protected void onPress() {
          // Only fields costing 10000 coins or more ask for confirmation before buying.
          if (type == Building.FIELD && getBuildingPrice(type) >= 10000) {
            showConfirmationDialog(TranslateWord.DO_YOU_WANT_BUY_FIELD.translate(), new Runnable() {
              @Override
              public void run() {
                buyBuilding(type);
              }
            });
          } else {
            buyBuilding(type);
          }
        }

        @Override
        protected boolean isEnabled() {
          // Reads live coins and level each time it is asked, so the button turns on once the
          // price is affordable and the unlock level is reached, without a rebuild.
          int buildingLevel = lastBuildings.get(String.valueOf(type));
          int level = GameApplication.get().user.level;
          return GameApplication.get().user.canPayCoins(getBuildingPrice(type)) && buildingLevel <= level;
        }
      }).fillY();
    }
  }

  private void buyBuilding(final int type) {
    // Uses the cell the subclass reports at this moment, and the callback runs once the server
    // responds.
    GameApplication.get().remoteClient.buyBuilding(type, getSelectedCellX(), getSelectedCellY(), new NetworkCallback() {
      @Override
      public void response(NetworkPacket response) {
        // The subclass reacts first, then refresh rebuilds only if the level or the available
        // buildings changed.
        onBuyBuilding(type);
        refresh();
      }
    });
  }

  /**
   * A field is priced at user.nextFieldPrice, and decorations cost decorationPrice.
   * Every other type is free.
   */
  private int getBuildingPrice(int type) {
    int price = 0;
    if (type == Building.FIELD) {
      price = GameApplication.get().user.nextFieldPrice;
    } else if (type >= Building.DECORATIONS_START_ID) {
      price = GameApplication.get().user.dictionary.decorationPrice;
    }
    return price;
  }

  protected abstract int getSelectedCellX();

  protected abstract int getSelectedCellY();

  protected abstract TextureRegion getTextureRegion(int type);

  protected abstract void onBuyBuilding(int type);

  protected abstract void showConfirmationDialog(String message, Runnable runnable);
}
