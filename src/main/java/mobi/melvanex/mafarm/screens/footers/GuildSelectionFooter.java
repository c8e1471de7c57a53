/*
 * Builds the guild plant-selection footer from the shared user state plus a plant type chosen
 * locally, and rebuilds every row on each refresh. Subclasses supply the three dialogs it opens:
 * the plant catalog after a tap on the plant frame, the launch dialog from the start button, and
 * the variants dialog from the complete button. The catalog and variants dialogs open only from
 * remote client callbacks and receive lists taken from the response packet. setType only stores
 * the choice, so refresh must run after it for the rows to reflect it. Which rows appear depends
 * on guild role, that type and the selection counters.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.List;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.RemoteCallConfig;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.ProgressBar;
import mobi.melvanex.mafarm.components.ProgressLabel;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.SelectionPlant;
import mobi.melvanex.mafarm.model.SelectionVariant;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class GuildSelectionFooter extends AbstractFooter {

    /**
     * Plant type picked locally, with 0 meaning none yet; in the plant frame a non-zero
     * user.selectionPlant takes priority over it.
     */
    private int type;
    private final int pad = GameApplication.get().pad;
    private final int pad2 = GameApplication.get().pad2;

    /**
     * Only stores the value; refresh must be called afterwards for the frame and the start button
     * to use it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void refresh() {
        // Clears previous rows so each refresh produces a single copy of the panel.
        clear();
        add(GameApplication.get().createLabel(TranslateWord.SELECTION.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(pad);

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
        } else {

            // если растение для подбора не выбрано, то выбираем
            if (GameApplication.get().user.guildRole >= GameConfig.GUILD_ROLE_SELECTOR
                    && type == 0
                    && GameApplication.get().user.selectionPlant == 0) {
                // This prompt is shown only to selectors and above while neither a local type
                // nor user.selectionPlant is set.
                row();
                add(GameApplication.get().createLabel(TranslateWord.SELECT_PLANT_FOR_SELECTION.translate())).padBottom(pad);
            }

            row();
            final TableWithBackground plant = new TableWithBackground(GameApplication.get().buttonFrame) {
                {
                    // Touch is enabled on the frame itself so the gesture listener below receives
                    // taps anywhere on it.
                    setTouchable(Touchable.enabled);
                    // user.selectionPlant wins when set: with type 4 and selectionPlant 7 the
                    // frame shows plant 7, and with selectionPlant 0 it falls back to 4.
                    int shownPlant = GuildSelectionFooter.this.type;
                    if (GameApplication.get().user.selectionPlant != 0) {
                        shownPlant = GameApplication.get().user.selectionPlant;
                    }
                    // A result of 0 leaves the frame empty, which matches the case where the
                    // prompt row above is added.
                    if (shownPlant >= 1) {
                        add(new Image(GameApplication.get().getPlantTexture(shownPlant))).grow().pad(GameApplication.get().pad);
                    }

                    addListener(new ActorGestureListener() {
                        @Override
                        public void tap(InputEvent event, float x, float y, int count, int button) {
                            // The catalog is fetched again on each tap and handed to the subclass
                            // only when the response arrives, passing the packet's plantCatalog
                            // list as it is.
                            GameApplication.get().remoteClient.loadSelectionInfo(new NetworkCallback() {
                                @Override
                                public void response(NetworkPacket packet) {
                                    GuildSelectionFooter.this.callCatalogDialog(packet.plantCatalog);
                                }
                            });
                        }
                    });

                }
            };

            add(plant).size(GameApplication.get().btnSize).padBottom(pad);

            // количество рубинов в касе гильдии
            if (GameApplication.get().user.guildRole >= GameConfig.GUILD_ROLE_SELECTOR
                    && type != 0
                    && GameApplication.get().user.selectionMaxCount == 0) {

                // The cashbox and start button appear for selectors and above once a type is
                // chosen and selectionMaxCount is 0.
                row();
                add(new Table() {
                    {
                        add(GameApplication.get().createLabel(TranslateWord.GUILD_RUBIES.translate())).padRight(pad);
                        add(new IconLabel(GameApplication.get().ruby) {
                            @Override
                            protected long getValue() {
                                return GameApplication.get().user.guildRubies;
                            }
                        });
                    }
                }).padBottom(pad);

                // кнопка старта подбора
                row();
                add(new PressButton() {

                    // Captured once when the button is built, so the label and the enabled check
                    // both use the dictionary price as it was at refresh time, until the next
                    // refresh.
                    final int price = GameApplication.get().user.dictionary.selectionPrice;

                    {
                        add(GameApplication.get().createLabel(TranslateWord.START_SELECTION.translate())).padRight(pad);
                        add(new IconLabel(GameApplication.get().ruby) {
                            @Override
                            protected long getValue() {
                                return price;
                            }
                        });
                    }

                    @Override
                    protected void onPress() {
                        // Passes the outer type as it is at press time; this matches the plant in
                        // the frame only while user.selectionPlant is 0.
                        GuildSelectionFooter.this.callLaunchDialog(GuildSelectionFooter.this.type);
                    }

                    @Override
                    protected boolean isEnabled() {
                        // Both conditions must hold: a price of 100 with 100 rubies in the cashbox
                        // enables it, while a selectionPlant that is already set keeps it disabled
                        // even though the row is shown.
                        return GameApplication.get().user.selectionPlant == 0 && GameApplication.get().user.guildRubies >= price;
                    }
                });
            }

            // процесс подбора
            if (GameApplication.get().user.selectionCount >= 0
                    && GameApplication.get().user.selectionMaxCount > 0) {
                // Shown while progress is running; for example a count of 3 with a maximum of 10
                // gives a bar at 3 of 10, and a maximum of 0 hides it.
                row();
                add(new ProgressBar() {
                    {
                        // The label repeats the same count and maximum as the bar and is placed
                        // inside it with vertical padding.
                        add(new ProgressLabel(GameApplication.get().leaf) {
                            @Override
                            protected long getValue() {
                                return GameApplication.get().user.selectionCount;
                            }

                            @Override
                            protected long getMaxValue() {
                                return GameApplication.get().user.selectionMaxCount;
                            }
                        }).growX().center().padTop(pad2).padBottom(pad2);
                    }

                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.selectionCount;
                    }

                    @Override
                    protected long getMaxValue() {
                        return GameApplication.get().user.selectionMaxCount;
                    }
                }).growX().padBottom(pad);
            } else {
                // Members below selectors get a not-started note when no progress is shown. Higher roles
                // get nothing in this place.
                if (GameApplication.get().user.guildRole < GameConfig.GUILD_ROLE_SELECTOR) {
                    row();
                    add(GameApplication.get().createLabel(TranslateWord.SELECTION_NOT_STARTED_YET.translate())).padBottom(pad);
                }
            }

            // кнопка завершить подбор
            if (GameApplication.get().user.guildRole >= GameConfig.GUILD_ROLE_SELECTOR
                    && GameApplication.get().user.selectionMaxCount > 0
                    && GameApplication.get().user.selectionCount >= GameApplication.get().user.selectionMaxCount) {
                // Complete appears for selectors and above once the count reaches the maximum,
                // for example 10 of 10 or 11 of 10.
                row();
                add(new PressButton() {
                    {
                        add(GameApplication.get().createLabel(TranslateWord.COMPLETE.translate()));
                    }

                    @Override
                    protected void onPress() {
                        // Variants are requested from the remote client first; the dialog opens
                        // only from the callback, with the packet's selectionVariants list.
                        GameApplication.get().remoteClient.initSelectionVariants(new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                GuildSelectionFooter.this.callVariantsDialog(packet.selectionVariants);
                            }
                        });
                    }
                });
            }
        }

        // pack sizes the table to its rows, then the width is forced to the full screen width.
        pack();
        setWidth(Gdx.graphics.getWidth());
    }

    /**
     * Receives the locally chosen type; it is called only from the start button.
     */
    protected abstract void callLaunchDialog(int type);

    /**
     * Receives the catalog loaded after a tap on the plant frame.
     */
    protected abstract void callCatalogDialog(List<SelectionPlant> plantCatalog);

    /**
     * Receives the variants loaded after the complete button is pressed.
     */
    protected abstract void callVariantsDialog(List<SelectionVariant> selectionVariants);

}
