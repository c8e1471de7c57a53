/*
 * Builds the guild order footer panel from the shared user state held by GameApplication, and
 * rebuilds every row each time refresh is called. A guild role of 0 gets a join prompt and a
 * button that opens the guild rating web view. Any other role gets the ordered plant, a live
 * countdown, an optional reward claim and a rating button. The reward claim calls the remote
 * client and rebuilds the panel from its callback, so the panel reads the user values again after
 * the server answers.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.RemoteCallConfig;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.TimeUtil;

public class GoszakazFooter extends AbstractFooter {

    /**
     * Read once when the footer is constructed and reused for the bottom and right padding of
     * every row.
     */
    private int pad = GameApplication.get().pad;

    public void refresh() {
        // Drops the rows of the previous build so repeated refreshes do not stack duplicate
        // widgets.
        clear();
        add(GameApplication.get().createLabel(TranslateWord.GOSZAKAZ.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(pad);

        if (GameApplication.get().user.guildRole == 0) {
            // не состоит в гильдии
            row();
            add(GameApplication.get().createLabel(TranslateWord.ENTER_TO_GUILD_BEFORE.translate())).padBottom(pad);

            row();
            add(new PressButton() {
                {
                    add(GameApplication.get().createLabel(TranslateWord.FIND_GUILD.translate()));
                }

                @Override
                protected void onPress() {
                    GameApplication.get().remoteClient.showWebView(RemoteCallConfig.GUILDS_RATING_URL);
                }
            });
        }
        else {
            row();
            final TableWithBackground plant = new TableWithBackground(GameApplication.get().buttonFrame) {
                {
                    // Values below 1 leave the frame empty, so a member with no order plant still
                    // sees a blank button-sized slot.
                    final int type = GameApplication.get().user.guildGoszakazPlant;
                    if (type >= 1) {
                        add(new Image(GameApplication.get().getPlantTexture(type))).grow().pad(GameApplication.get().pad);
                    }
                }
            };
            add(plant).size(GameApplication.get().btnSize).padBottom(pad);

            row();
            add(new Table() {
                {
                    add(GameApplication.get().createLabel(TranslateWord.ENDS_AFTER.translate())).padRight(pad);

                    add(new IconLabel(GameApplication.get().clock) {
                        @Override
                        protected long getValue() {
                            // Milliseconds left, recomputed from the clock on each call; once the
                            // end time has passed the result turns negative.
                            return GameApplication.get().user.guildGoszakazEndTime - System.currentTimeMillis();
                        }

                        @Override
                        protected String formatValue(long value) {
                            // 3600000 ms is one hour. Example: 90 minutes left gives 5400000,
                            // which is above the bound, so the long format is used; exactly one
                            // hour left fails the strict test and uses the short format.
                            if (value > 3600000) {
                                return TimeUtil.formatTime(value);
                            } else {
                                return TimeUtil.formatTimeShort(value);
                            }
                        }
                    });
                }
            }).padBottom(pad);

            // предыдущий заказ
            if (GameApplication.get().user.guildGoszakazReward > 0
                    && GameApplication.get().user.guildRole >= GameConfig.GUILD_ROLE_SELECTOR) {
                // The reward claim appears only with a positive reward and for selectors and above.
                // Other members see none of these rows.
                row();
                add(new Table() {
                    {
                        add(GameApplication.get().createLabel(TranslateWord.REWARD_FOR_PREV_GOSZAKAZ.translate(), GameApplication.get().smallFont));
                    }
                }).padBottom(pad);
                row();
                add(new PressButton() {
                    {
                        add(GameApplication.get().createLabel(TranslateWord.GET.translate())).padRight(GameApplication.get().pad);
                        add(new IconLabel(GameApplication.get().ruby) {
                            @Override
                            protected long getValue() {
                                return GameApplication.get().user.guildGoszakazReward;
                            }
                        });
                    }

                    @Override
                    protected void onPress() {
                        // The callback rebuilds the footer for any response and does not inspect
                        // the packet, so the claim row goes away only if the reward read by
                        // refresh is no longer positive.
                        GameApplication.get().remoteClient.acceptGoszakazReward(new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                GoszakazFooter.this.refresh();
                            }
                        });
                    }
                });
            }

            row();
            add(new PressButton() {
                {
                    add(GameApplication.get().createLabel(TranslateWord.GOSZAKAZ_RATING.translate()));
                }

                @Override
                protected void onPress() {
                    GameApplication.get().remoteClient.showWebView(RemoteCallConfig.GOSZAKAZ_RATING_URL);
                }
            });
        }

        // pack sizes the table to its content first; setWidth then stretches it to the full screen
        // width and keeps the packed height.
        pack();
        setWidth(Gdx.graphics.getWidth());
    }

}
