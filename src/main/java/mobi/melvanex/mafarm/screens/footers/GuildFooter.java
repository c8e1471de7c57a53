/*
 * Builds the guild footer panel from the shared user state, clearing and rebuilding every row on
 * each refresh call. With guild role 0 it shows a join prompt and a button that opens the guild
 * rating web view. Members see the guild name, the cashbox total, two fixed-amount donation
 * buttons and a button that opens the guild page. Each donation goes through the remote client and
 * rebuilds the panel from its callback, so the totals are read again.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.RemoteCallConfig;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;

public class GuildFooter extends AbstractFooter {

    /**
     * Cached at construction; the inner tables use this same value for their right padding.
     */
    private int pad = GameApplication.get().pad;

    public void refresh() {
        // Removes the previous build so repeated calls do not append a second copy of every row.
        clear();

        if (GameApplication.get().user.guildRole == 0) {
            // не состоит в гильдии
            add(GameApplication.get().createLabel(TranslateWord.GUILD.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(pad);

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
            // состоит в гильдии
            add(GameApplication.get().createLabel(TranslateWord.GUILD.translate() + " \"" + GameApplication.get().user.guildName + "\"",
                    GameConfig.PANEL_HEADER_COLOR)).padBottom(pad);

            // количество рубинов в кассе
            row();
            add(new Table() {
                {
                    add(GameApplication.get().createLabel(TranslateWord.IN_CASHBOX.translate())).padRight(pad);
                    add(new IconLabel(GameApplication.get().ruby) {
                        @Override
                        protected long getValue() {
                            // Read on each call, so it reflects whatever guildRubies holds at that
                            // moment rather than the value at build time.
                            return GameApplication.get().user.guildRubies;
                        }

                        @Override
                        protected String formatValue(long value) {
                            // Shows the raw number with no grouping or suffix; for example 12500
                            // rubies prints as 12500.
                            return String.valueOf(value);
                        }
                    });
                    // Follows the total on the same line and ends with a colon that introduces the
                    // two donation buttons in the next row.
                    add(GameApplication.get().createLabel(", " + TranslateWord.DONATE.translate() + ":"));
                }
            }).padBottom(pad);

            // пожертвовать в кассу гильдии
            row();
            // Holds the two donation buttons side by side, each a quarter of the screen width; on
            // a screen 1080 pixels wide each button is 270 pixels, with pad between them.
            add(new Table() {
                {
                    // маленькое пожертвование
                    add(new PressButton() {
                        {
                            add(new IconLabel(GameApplication.get().ruby) {
                                @Override
                                protected long getValue() {
                                    return GameApplication.get().user.dictionary.donateRubiesSmall;
                                }
                            });
                        }

                        @Override
                        protected void onPress() {
                            // The amount is read from the dictionary at press time, the same field
                            // the label and isEnabled read, so all three agree for a given
                            // dictionary.
                            GameApplication.get().remoteClient.donateRubiesToGuild(GameApplication.get().user.dictionary.donateRubiesSmall,
                                    new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            // Rebuilds for any response without looking at the
                                            // packet.
                                            GuildFooter.this.refresh();
                                        }
                                    });

                        }

                        @Override
                        protected boolean isEnabled() {
                            // Ties the enabled state to canPayRubies for the small amount, checked
                            // against the current user.
                            return GameApplication.get().user.canPayRubies(GameApplication.get().user.dictionary.donateRubiesSmall);
                        }
                    }).width(Gdx.graphics.getWidth() / 4.0F).padRight(GameApplication.get().pad);

                    // большое пожертвование
                    add(new PressButton() {
                        {
                            add(new IconLabel(GameApplication.get().ruby) {
                                @Override
                                protected long getValue() {
                                    return GameApplication.get().user.dictionary.donateRubiesBig;
                                }
                            });
                        }

                        @Override
                        protected void onPress() {
                            // Mirrors the small donation with the big amount and also refreshes
                            // from the callback.
                            GameApplication.get().remoteClient.donateRubiesToGuild(GameApplication.get().user.dictionary.donateRubiesBig,
                                    new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            GuildFooter.this.refresh();
                                        }
                                    });
                        }

                        @Override
                        protected boolean isEnabled() {
                            // Same rule as the small button, applied to the big amount.
                            return GameApplication.get().user.canPayRubies(GameApplication.get().user.dictionary.donateRubiesBig);
                        }
                    }).width(Gdx.graphics.getWidth() / 4.0F).padLeft(GameApplication.get().pad);
                }
            });

            row();
            // fillX lets this button span the column width, and the trailing row() closes the row
            // after it.
            add(new PressButton() {
                {
                    add(GameApplication.get().createLabel(TranslateWord.GUILD_PAGE.translate()));
                }

                @Override
                protected void onPress() {
                    GameApplication.get().remoteClient.showWebView(RemoteCallConfig.GUILD_URL);
                }
            }).fillX().padTop(GameApplication.get().pad).row();
        }
    }

}
