/*
 * Builds the hydroponics footer, which shows the current hydroponics percent with its remaining
 * duration and offers a free and a paid option. The constructor runs refresh, so the panel has its
 * rows as soon as it exists; later calls clear and rebuild them. Both options call the remote
 * client's hydroponicsBonus, with 0 for the free option and 1 for the paid one. Values come from
 * user and its dictionary, some read at build time and some on each label read.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;

public class HydroponicsFooter extends AbstractFooter {

    public HydroponicsFooter() {
        // Builds the rows right away, so no separate refresh call is needed before first use.
        refresh();
    }

    public void refresh() {
        // Clears previous rows so each refresh yields a single copy.
        clear();

        add(GameApplication.get().createLabel(TranslateWord.FITOLAMP_RENT.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);
        row();
        add(GameApplication.get().createLabel(TranslateWord.DECREASE_GROW_TIME.translate(), GameApplication.get().smallFont))
                .padBottom(GameApplication.get().pad);

        row();
        // текущий эффект
        add(new Table() {
            {

                // Pads both sides of the bonus row; the expandX and right alignment below push the
                // caption against the values.
                padLeft(GameApplication.get().pad);
                padRight(GameApplication.get().pad);

                add(GameApplication.get().createLabel(TranslateWord.CURRENT_BONUS.translate(), GameApplication.get().smallFont)).expandX().right()
                        .padRight(GameApplication.get().pad);

                add(new IconLabel(GameApplication.get().leaf) {
                    @Override
                    protected long getValue() {
                        // Shown with a percent sign appended; for example 25 prints as 25%.
                        return GameApplication.get().user.hydroponicsPercent;
                    }

                    @Override
                    protected String formatValue(long value) {
                        return value + "%";
                    }
                }).padRight(GameApplication.get().pad);

                add(new TimeLabel(GameApplication.get().clock) {
                    @Override
                    protected long getValue() {
                        // The remaining time comes from the user model's own method rather than
                        // from a stored field.
                        return GameApplication.get().user.getHydroponicsDuration();
                    }
                });
            }
        }).padBottom(GameApplication.get().pad);

        row();
        add(new Table() {
            {

                // The percent is read once at build time, unlike the labels driven by getValue.
                add(GameApplication.get().createLabel(GameApplication.get().user.dictionary.hydroponicsFreePercent + "%")).padRight(GameApplication.get().pad);

                add(new PressButton() {
                    {
                        // The content is chosen once per build: once the next free time is past it
                        // shows the free text, otherwise a countdown; the strict test keeps the
                        // countdown when that time equals the clock exactly.
                        if (GameApplication.get().user.hydroponicsNextFreeUseTime < System.currentTimeMillis()) {
                            add(GameApplication.get().createLabel(TranslateWord.FOR_FREE.translate()));
                        } else {
                            add(new TimeLabel(GameApplication.get().clock) {
                                @Override
                                protected long getValue() {
                                    return GameApplication.get().user.hydroponicsNextFreeUseTime - System.currentTimeMillis();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onPress() {
                        // Mode 0 is the free option; the callback rebuilds the panel so the new
                        // bonus and the next free time are read.
                        GameApplication.get().remoteClient.hydroponicsBonus(0, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                HydroponicsFooter.this.refresh();
                            }
                        });
                    }

                    @Override
                    protected boolean isEnabled() {
                        // Same test as the content choice, but made against the clock at each
                        // call, so the button can turn enabled while the countdown content stays
                        // until the next refresh.
                        return GameApplication.get().user.hydroponicsNextFreeUseTime < System.currentTimeMillis();
                    }

                }).padRight(GameApplication.get().pad).fillX();

                // Shows the length of the free bonus from the dictionary, with no icon, unlike the
                // other time labels.
                add(new TimeLabel() {
                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.dictionary.hydroponicsFreeDuration;
                    }
                });

                row();

                add(GameApplication.get().createLabel(GameApplication.get().user.dictionary.hydroponicsPaidPercent + "%"))
                        .padRight(GameApplication.get().pad);

                add(new PressButton() {
                    {
                        add(GameApplication.get().createLabel(TranslateWord.FOR_RUBIES.translate())).padRight(GameApplication.get().pad);
                        add(new IconLabel(GameApplication.get().ruby) {
                            @Override
                            protected long getValue() {
                                return GameApplication.get().user.dictionary.hydroponicsPriceInRubies;
                            }
                        });
                    }

                    @Override
                    protected boolean isEnabled() {
                        // Enabled only when canPayRubies accepts the dictionary price.
                        return GameApplication.get().user.canPayRubies(GameApplication.get().user.dictionary.hydroponicsPriceInRubies);
                    }

                    @Override
                    protected void onPress() {
                        // Mode 1 is the paid option; the callback does nothing, so the panel is
                        // not rebuilt here.
                        GameApplication.get().remoteClient.hydroponicsBonus(1, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                            }
                        });
                    }
                }).padRight(GameApplication.get().pad).padTop(GameApplication.get().pad).fillX();

                add(new TimeLabel() {
                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.dictionary.hydroponicsPaidDuration;
                    }
                });
            }
        });

        // pack fits the table to its rows before the width is set to the full screen width.
        pack();
        setWidth(Gdx.graphics.getWidth());
    }

}
