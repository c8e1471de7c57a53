/*
 * Shows the user's current play bonus, chosen once in the constructor from user.playBonusType. A
 * building bonus shows a map tile image; ruby and coin bonuses show an amount with an icon; the
 * hydroponics and scarecrow bonuses show a translated title above a TimeLabel. A type of 0 or
 * below, or one matching none of the constants, adds nothing. iconLabel is set only by the ruby
 * and coin branches, so the icon getters return null in every other case.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.translate.TranslateWord;

public class PlayBonusPanel extends Table {
    private IconLabel iconLabel;

    public PlayBonusPanel() {
        // Read once; the panel does not rebuild if the bonus changes afterwards.
        int playBonusType = GameApplication.get().user.playBonusType;
        if (playBonusType > 0) {
            if (playBonusType == User.PLAY_BONUS_BUILDING) {
                // For a building bonus, playBonusValue is passed to the game screen's map wrapper
                // to look up a tile, so that screen and its wrapper must already exist.
                add(new Image(GameApplication.get().gameScreen.mapWrapper.getBuildingTile(GameApplication.get().user.playBonusValue).getTextureRegion())).size(GameApplication.get().btnSize);
            } else if (playBonusType == User.PLAY_BONUS_RUBIES) {
                add(iconLabel = new IconLabel(GameApplication.get().ruby) {
                    {
                        // setLabelColor works here because the IconLabel constructor has already
                        // created the label.
                        setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.playBonusValue;
                    }

                    @Override
                    protected Label createLabel() {
                        // The label starts empty in the bold font. IconLabel.act replaces the text
                        // with the formatted amount once the value differs from the starting 0.
                        return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                    }
                });
            } else if (playBonusType == User.PLAY_BONUS_COINS) {
                add(iconLabel = new IconLabel(GameApplication.get().coin) {
                    {
                        setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.playBonusValue;
                    }

                    @Override
                    protected Label createLabel() {
                        // The coin branch uses the same empty bold label, filled in by act.
                        return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                    }
                });
            } else if (playBonusType == User.PLAY_BONUS_HYDROPONICS) {
                add(GameApplication.get().createLabel(TranslateWord.FITOLAMP.translate(), GameConfig.DIALOG_TEXT_COLOR)).row();
                add(new TimeLabel(GameApplication.get().clock) {
                    {
                        setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                        // Converts minutes to milliseconds. The value is widened to long before
                        // multiplying, so large values do not overflow int; for example, 90
                        // becomes 5400000.
                        return (long) GameApplication.get().user.playBonusValue * 60  * 1000;
                    }

                    @Override
                    protected Label createLabel() {
                        return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                    }
                });
            } else if (playBonusType == User.PLAY_BONUS_SCARECROW) {
                add(GameApplication.get().createLabel(TranslateWord.SPRINKLER.translate(), GameConfig.DIALOG_TEXT_COLOR)).row();
                add(new TimeLabel(GameApplication.get().clock) {
                    {
                        setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                        // The same minutes-to-milliseconds conversion as the other timed bonus.
                        return (long) GameApplication.get().user.playBonusValue * 60  * 1000;
                    }

                    @Override
                    protected Label createLabel() {
                        return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                    }
                });
            }
        }
    }

    public Vector2 getIconPosition() {
        // Returns null when the bonus has no icon label.
        return iconLabel == null ? null : iconLabel.getImagePosition();
    }

    public Vector2 getIconSize() {
        // Returns null under the same condition as getIconPosition.
        return iconLabel == null ? null : iconLabel.getImageSize();
    }
}
