/*
 * Builds a scrollable screen that lists the user's achievements and lets the user claim each
 * reward. refreshState asks the remote client to load achievements, and init rebuilds the whole
 * list once the reply arrives. init adds a header with the total achievements level, then one card
 * per entry in user.achievements: a title, an image picked by steps, a progress counter and a
 * reward button. Pressing the button flies a ruby icon to the header, waits 1.5 seconds, sends
 * acceptAchievementsReward, and rebuilds through init when the server answers.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.ScrollableBaseScreen;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Achievement;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public class AchievementsScreen extends ScrollableBaseScreen {


    /**
     * Rebuilds the list from nothing each time it runs. Clearing scrollTable first matters because
     * init runs again after every load and every claim, and without it the rows would pile up
     * beneath the old ones.
     */
    private void init() {
        scrollTable.clear();
        // The header row holds the translated title and a cup icon showing user.achievementsLevel,
        // read through the getValue override.
        scrollTable.add(new Table() {{
            add(GameApplication.get().createLabel(TranslateWord.ACHIEVEMENTS.translate(), GameApplication.get().boldFont, GameConfig.PANEL_HEADER_COLOR)).padRight(GameApplication.get().pad2);
            add(new IconLabel(GameApplication.get().cup) {{
                setLabelColor(GameConfig.ACHIEVEMENT_COLOR);
            }
                @Override
                protected long getValue() {
                    return GameApplication.get().user.achievementsLevel;
                }
            }).padLeft(GameApplication.get().pad2);
        }}).padBottom(GameApplication.get().pad).padTop(GameApplication.get().pad).row();
        // A null list yields only the header and the trailing filler cell, with no cards.
        if (GameApplication.get().user.achievements != null) {
            // The loop variable is final so that the anonymous labels and the button below can
            // read this achievement's fields inside their overrides.
            for (final Achievement achievement : GameApplication.get().user.achievements) {
                scrollTable.add(new TableWithBackground(GameApplication.get().footerBg, true) {{
                    int pad2 = GameApplication.get().pad2;
                    Label titleLabel = GameApplication.get().createLabel(getAchievementTitle(achievement.type), GameConfig.PANEL_HEADER_COLOR);
                    add(titleLabel).growX().padBottom(pad2).row();
                    // Wrapping together with growX keeps a long title inside the card's width,
                    // which is set to 90% of the screen, instead of stretching the card.
                    titleLabel.setWrap(true);
                    titleLabel.setAlignment(Align.center);
                    // The image depends only on achievement.steps, so every achievement at the
                    // same step count shows the same picture.
                    add(new Image(GameApplication.get().getAchievementTexture(achievement.steps))).padBottom(pad2).size(GameApplication.get().btnSize).fill().row();
                    // Scarecrow and hydroponics achievements are counted in minutes
                    if (achievement.type == Achievement.SCARECROW || achievement.type == Achievement.HYDROPONICS) {
                        add(new Table() {{
                            add(new TimeLabel(GameApplication.get().clock) {{
                                setLabelColor(GameConfig.ACHIEVEMENT_TIME_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    // Multiplying by 60000 turns minutes into milliseconds for
                                    // TimeLabel, e.g. a count of 90 becomes 5,400,000, which is 90
                                    // minutes. The L suffix makes the product long, so large
                                    // counts cannot overflow int.
                                    return achievement.count * 60000L;
                                }
                            });
                            add(GameApplication.get().createLabel(" / ", GameConfig.ACHIEVEMENT_TIME_COLOR));
                            add(new TimeLabel() {{
                                setLabelColor(GameConfig.ACHIEVEMENT_TIME_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    // The target uses the same minutes-to-milliseconds conversion,
                                    // so the current value and the target share one unit.
                                    return achievement.max * 60000L;
                                }
                            }).padRight(GameApplication.get().pad);
                            // The cup on the right shows the current step count, not the progress.
                            add(new IconLabel(GameApplication.get().cup) {{
                                setLabelColor(GameConfig.ACHIEVEMENT_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    return achievement.steps;
                                }

                            }).padLeft(GameApplication.get().pad);
                        }});
                    } else {
                        add(new Table() {{
                            add(new IconLabel(GameApplication.get().star) {{
                                setLabelColor(GameConfig.ACHIEVEMENT_COUNT_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    return achievement.count;
                                }

                                // Counts are shown as the plain decimal number, e.g. 1500 prints
                                // as "1500".
                                @Override
                                protected String formatValue(long value) {
                                    return String.valueOf(value);
                                }
                            });
                            add(GameApplication.get().createLabel(" / ", GameConfig.ACHIEVEMENT_COUNT_COLOR));
                            // The target label gets no icon, so only the current count carries the
                            // star.
                            add(new IconLabel() {{
                                setLabelColor(GameConfig.ACHIEVEMENT_COUNT_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    return achievement.max;
                                }

                                @Override
                                protected String formatValue(long value) {
                                    return String.valueOf(value);
                                }
                            }).padRight(GameApplication.get().pad);
                            add(new IconLabel(GameApplication.get().cup) {{
                                setLabelColor(GameConfig.ACHIEVEMENT_COLOR);
                            }

                                @Override
                                protected long getValue() {
                                    return achievement.steps;
                                }
                            }).padLeft(GameApplication.get().pad);
                        }});
                    }
                    row();
                    add(new PressButton() {

                        private IconLabel rubyLabel;
                        // The flag belongs to this button object only. After a claim, init builds
                        // fresh buttons from the server's updated data, so the flag exists just to
                        // cover the window before that rebuild.
                        private boolean claimed;

                        {
                            add(GameApplication.get().createLabel(TranslateWord.REWARD.translate())).padRight(GameApplication.get().pad2);
                            rubyLabel = new IconLabel(GameApplication.get().ruby) {
                                @Override
                                protected long getValue() {
                                    return achievement.reward;
                                }
                            };
                            add(rubyLabel).padLeft(GameApplication.get().pad2);
                        }

                        @Override
                        protected boolean isEnabled() {
                            // The button is enabled only when progress has reached the target and
                            // it has not been pressed. For example, count 10 with max 10 enables
                            // it, and count 9 does not. The claimed flag blocks a second press
                            // during the 1.5-second delay before the request.
                            return !claimed && achievement.count >= achievement.max;
                        }

                        @Override
                        protected void onPress() {
                            claimed = true;
                            // The header's ruby label is set to delayed mode before the flight
                            // begins.
                            AchievementsScreen.this.header.rubyLabel.setDelayed(true);
                            // The ruby flies from this button's ruby icon to the header's ruby
                            // icon, at iconSize by iconSize, carrying achievement.reward.
                            AchievementsScreen.this.flyImage(GameApplication.get().ruby, rubyLabel.getImagePosition(), AchievementsScreen.this.header.rubyLabel.getImagePosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), achievement.reward);
                            // The request goes out only after a 1.5-second action on the screen
                            // itself. If the screen is left before then, whether the claim is sent
                            // depends on whether its actions still run.
                            AchievementsScreen.this.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    GameApplication.get().remoteClient.acceptAchievementsReward(achievement.type, new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            // Rebuilding here replaces every card, including this
                                            // button, with the user data that is current at that
                                            // moment.
                                            AchievementsScreen.this.init();
                                        }
                                    });
                                }
                            })));
                        }

                    }).padTop(pad2);
                }}).padBottom(GameApplication.get().pad).width(Gdx.graphics.getWidth() * 0.9f).row();
            }
        }
        // This empty cell expands to take the leftover space, so a short list sits at the top of
        // the scroll area.
        scrollTable.add().expand().row();
    }

    /**
     * Maps an achievement type to its translated title. Any other code gives an empty title.
     * Scarecrow and hydroponics are the ones shown as times in init.
     */
    private String getAchievementTitle(int type) {
        // Keys match achievement.type, the same field that init tests to choose between time and
        // count display.
        switch (type) {
            case Achievement.HARVEST:
                return TranslateWord.ACHIEVEMENT_HARVEST.translate();
            case Achievement.HELP:
                return TranslateWord.ACHIEVEMENT_HELP.translate();
            case Achievement.QUEST:
                return TranslateWord.ACHIEVEMENT_QUEST.translate();
            case Achievement.BUTTERFLY:
                return TranslateWord.ACHIEVEMENT_BUTTERFLY.translate();
            case Achievement.SCARECROW:
                return TranslateWord.ACHIEVEMENT_SCARECROW.translate();
            case Achievement.HYDROPONICS:
                return TranslateWord.ACHIEVEMENT_HYDROPONICS.translate();
            case Achievement.SELECTION:
                return TranslateWord.ACHIEVEMENT_SELECTION.translate();
            default:
                return "";
        }
    }

    @Override
    protected void refreshState() {
        // The list is rebuilt only in the callback. Until the response arrives, the screen keeps
        // whatever init last built, or shows nothing on the first visit.
        GameApplication.get().remoteClient.loadAchievements(new NetworkCallback() {
            @Override
            public void response(NetworkPacket packet) {
                init();
            }
        });
    }

    @Override
    protected void addBackground() {
        // The full-screen background2 image is added as an actor on the screen.
        addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background2));
    }
}
