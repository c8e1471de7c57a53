/*
 * Builds the game's top bar. The first row holds energy, leaves, coins and rubies, and the second
 * row is an experience bar with a level label. Every number is pulled from the current user
 * through a getValue override each frame, so the header never needs to be told about changes. The
 * ruby label is made touchable and opens the shop. The position getters give the icons' stage
 * coordinates, read at call time from the current layout.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.translate.TranslateWord;

public class Header extends Table {
    public IconLabel leafLabel;
    public IconLabel coinLabel;
    public IconLabel rubyLabel;
    public ProgressLabel energyLabel;
    public ProgressBar progressBar;

    public Header() {
        // With touch enabled, touches on empty parts of the header hit the header itself instead
        // of the actors behind it.
        setTouchable(Touchable.enabled);
        TableWithBackground actionTable = new TableWithBackground(GameApplication.get().bgBox) {{
            pad(GameApplication.get().pad2);
            // Energy is shown against maxEnergy; this cell is pushed to the left edge of the row.
            add(energyLabel = new ProgressLabel(GameApplication.get().energy) {
                @Override
                protected long getValue() {
                    return GameApplication.get().user.energy;
                }

                @Override
                protected long getMaxValue() {
                    return GameApplication.get().user.maxEnergy;
                }
            }).expandX().left();
            add(leafLabel = new IconLabel(GameApplication.get().leaf) {
                @Override
                protected long getValue() {
                    return GameApplication.get().user.leafs;
                }
            }).expandX();
            add(coinLabel = new IconLabel(GameApplication.get().coin) {
                @Override
                protected long getValue() {
                    return GameApplication.get().user.coins;
                }

                // Coins skip the default NumberUtil.toHumanFormat and show the raw digits.
                protected String formatValue(long value) {
                    return String.valueOf(value);
                }
            }).expandX();
            add(rubyLabel = new IconLabel(GameApplication.get().ruby) {
                {
                    // IconLabel disables touch in its constructor, so it must be re-enabled here
                    // or the listener would never receive events.
                    setTouchable(Touchable.enabled);
                    addListener(new ActorGestureListener() {
                        @Override
                        public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Reacts on touch down rather than tap, so the shop opens as soon as
                            // the finger lands.
                            GameApplication.get().openShop();
                        }
                    });
                }
                @Override
                protected long getValue() {
                    return GameApplication.get().user.rubies;
                }

                // Rubies are also shown as raw digits.
                protected String formatValue(long value) {
                    return String.valueOf(value);
                }
            }).expandX().right();
        }};
        // The first row is sized to the full screen width in pixels, independent of the width of
        // the header's parent.
        add(actionTable).width(Gdx.graphics.getWidth());
        row();
        add(progressBar = new ProgressBar() {
            {
                pad(GameApplication.get().pad2);
                // The level label is placed with addActor instead of add. It sits at a fixed pad2
                // offset from the bar's corner and overlaps the cells instead of taking one.
                addActor(new IconLabel(GameApplication.get().star) {
                    {
                        setPosition(GameApplication.get().pad2, GameApplication.get().pad2);
                        pack();
                    }

                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.level;
                    }

                    @Override
                    protected String formatValue(long value) {
                        // The level number goes through the default formatting first and is then
                        // inserted into the translated level text.
                        return TranslateWord.LEVEL.translate(super.formatValue(value));
                    }
                });
                // The centred text reads the same experience and experienceToNextLevel values as
                // the bar's own overrides below, so the text and the fill always agree.
                add(new ProgressLabel() {
                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.experience;
                    }

                    @Override
                    protected long getMaxValue() {
                        return GameApplication.get().user.experienceToNextLevel;
                    }
                }).growX().center();
            }

            @Override
            protected long getValue() {
                return GameApplication.get().user.experience;
            }

            @Override
            protected long getMaxValue() {
                return GameApplication.get().user.experienceToNextLevel;
            }
        }).expandX().fill();

    }

    /**
     * The icon's corner is converted to stage coordinates on each call, so the result follows the
     * latest layout.
     */
    public Vector2 getLeafPosition() {
        return leafLabel.getImagePosition();
    }

    public Vector2 getCoinPosition() {
        return coinLabel.getImagePosition();
    }

    public Vector2 getRubyPosition() {
        return rubyLabel.getImagePosition();
    }

    public Vector2 getEnergyPosition() {
        return energyLabel.getImagePosition();
    }
}
