/*
 * Exchange footer that lists one button per ruby-to-coin offer in the dictionary's coinsPriceMap,
 * sorted by coin amount. The constructor leaves the list empty; refresh clears and rebuilds it, so
 * it must run before any offers appear. Each button is enabled when the user can pay its rubies.
 * Pressing it plays the coin animation and asks the subclass to make the exchange.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class ExchangeFooter extends AbstractFooter {
  private Table internalTable = new Table();

  public ExchangeFooter() {

    add(GameApplication.get().createLabel(TranslateWord.EXCHANGE.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);
    row();
    add(GameApplication.get().createLabel(TranslateWord.EXCHANGE_RUBIES_TO_COINS.translate(), GameApplication.get().smallFont)).padBottom(GameApplication.get().pad);
    row();
    add(internalTable);
  }

  public void refresh() {
    internalTable.clear();
    List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(GameApplication.get().user.dictionary.coinsPriceMap.entrySet());
    Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
      @Override
      public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
        // Sorts ascending by coins received, so {"10":100, "1":12} lists the 1-ruby offer for 12
        // coins first.
        return o1.getValue() - o2.getValue();
      }
    });
    for (Map.Entry<String, Integer> entry : entryList) {
      // Keys are ruby amounts as strings and values are coin amounts; a key that is not an integer
      // makes valueOf throw.
      final Integer rubies = Integer.valueOf(entry.getKey());
      final Integer coins = entry.getValue();
      // Created outside the button so that onPress can read its icon position as the start of the
      // animation.
      final IconLabel coinLabel = new IconLabel(GameApplication.get().coin) {
        @Override
        protected long getValue() {
          return coins;
        }
      };
      Table table = new PressButton() {
        {
          add(new IconLabel(GameApplication.get().ruby) {
            @Override
            protected long getValue() {
              return rubies;
            }

            @Override
            protected String formatValue(long value) {
              return String.valueOf(value);
            }
          }).padLeft(GameApplication.get().pad);
          add(GameApplication.get().createLabel(TranslateWord.FOR_NA.translate())).padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad);
          add(coinLabel);
        }

        @Override
        protected boolean isEnabled() {
          return GameApplication.get().user.canPayRubies(rubies);
        }

        @Override
        protected void onPress() {
          flyImage(GameApplication.get().coin, coinLabel.getImagePosition(), coins);
          callExchangeRubies(rubies);
        }
      };
      // Each offer sits on its own row, at least four fifths of the screen width.
      internalTable.add(table).minWidth(Gdx.graphics.getWidth() * 4 / 5f).row();
    }
  }

  protected abstract void callExchangeRubies(int rubies);

  protected abstract void flyImage(TextureRegion textureRegion, Vector2 position, long amount);
}
