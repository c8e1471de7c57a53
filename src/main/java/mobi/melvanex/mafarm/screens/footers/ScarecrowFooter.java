/*
 * Shows the rented bonus panel: the current harvest bonus percent and its remaining time, then a
 * free and a paid option. Each option has its percent, a button and its duration, all taken from
 * user.dictionary. refresh clears and rebuilds the whole layout and is already called by the
 * constructor. The free button sends scarecrowBonus(0) and rebuilds on the response, while the
 * paid button sends scarecrowBonus(1). Each button's isEnabled reads the current user state: the
 * free one once its next free use time has passed, the paid one when canPayRubies accepts the ruby
 * price.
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

public class ScarecrowFooter extends AbstractFooter {
	public ScarecrowFooter() {
		super();
		refresh();
	}

	public void refresh() {
		clear();
		add(GameApplication.get().createLabel(TranslateWord.SPRINKLER_RENT.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);
		row();
		add(GameApplication.get().createLabel(TranslateWord.INCREASE_HARVEST.translate(), GameApplication.get().smallFont)).padBottom(GameApplication.get().pad);
		row();
		add(new Table() {
			{
				padLeft(GameApplication.get().pad);
				padRight(GameApplication.get().pad);

				// expandX with right alignment pushes the caption and its two values toward the
				// right edge of the row.
				add(GameApplication.get().createLabel(TranslateWord.CURRENT_BONUS.translate(), GameApplication.get().smallFont)).expandX().right().padRight(GameApplication.get().pad);

				add(new IconLabel(GameApplication.get().leaf) {
					protected long getValue() {
						return GameApplication.get().user.scarecrowPercent;
					};

					// Appends a percent sign, so a bonus of 15 displays as 15%.
					protected String formatValue(long value) {
						return value + "%";
					};
				}).padRight(GameApplication.get().pad);

				add(new TimeLabel(GameApplication.get().clock) {
					@Override
					protected long getValue() {
						return GameApplication.get().user.getScarecrowDuration();
					}
				});
			}
		}).padBottom(GameApplication.get().pad);
		row();

		add(new Table() {
			{
				// Dictionary values put into plain labels here are fixed at build time and change
				// only on the next refresh.
				add(GameApplication.get().createLabel(GameApplication.get().user.dictionary.scarecrowFreePercent + "%")).padRight(GameApplication.get().pad);

				add(new PressButton() {
					{
						// The caption is chosen once at build time: the free text if the free use
						// time has passed, otherwise a countdown to it; isEnabled below tests the
						// same condition on its own.
						if (GameApplication.get().user.scarecrowNextFreeUseTime < System.currentTimeMillis()) {
							add(GameApplication.get().createLabel(TranslateWord.FOR_FREE.translate()));
						} else {
							add(new TimeLabel(GameApplication.get().clock) {
								@Override
								protected long getValue() {
									return GameApplication.get().user.scarecrowNextFreeUseTime - System.currentTimeMillis();
								}
							});
						}
					}

					@Override
					protected void onPress() {
						// 0 is sent by the free button and 1 by the paid button.
						GameApplication.get().remoteClient.scarecrowBonus(0, new NetworkCallback() {
							@Override
							public void response(NetworkPacket packet) {
								refresh();
							}
						});
					}

					@Override
					protected boolean isEnabled() {
						return GameApplication.get().user.scarecrowNextFreeUseTime < System.currentTimeMillis();
					}
				}).padRight(GameApplication.get().pad).fillX();

				// No clock icon here; the value is the fixed free-bonus length from dictionary,
				// not a countdown.
				add(new TimeLabel() {
					@Override
					protected long getValue() {
						return GameApplication.get().user.dictionary.scarecrowFreeDuration;
					}
				});

				row();

				add(GameApplication.get().createLabel(GameApplication.get().user.dictionary.scarecrowPaidPercent + "%")).padRight(GameApplication.get().pad);

				add(new PressButton() {
					{
						add(GameApplication.get().createLabel(TranslateWord.FOR_RUBIES.translate())).padRight(GameApplication.get().pad);
						add(new IconLabel(GameApplication.get().ruby) {
							protected long getValue() {
								return GameApplication.get().user.dictionary.scarecrowPriceInRubies;
							};
						});
					}

					@Override
					protected boolean isEnabled() {
						// Enabled only when canPayRubies accepts the dictionary's ruby price.
						return GameApplication.get().user.canPayRubies(GameApplication.get().user.dictionary.scarecrowPriceInRubies);
					}

					@Override
					protected void onPress() {
						GameApplication.get().remoteClient.scarecrowBonus(1, new NetworkCallback() {
							@Override
							public void response(NetworkPacket response) {
							}
						});
					}
				}).padRight(GameApplication.get().pad).padTop(GameApplication.get().pad).fillX();

				add(new TimeLabel() {
					@Override
					protected long getValue() {
						return GameApplication.get().user.dictionary.scarecrowPaidDuration;
					}
				});
			}
		});

		// pack sizes the footer to its content, then the width is widened to the full screen
		// width.
		pack();
		setWidth(Gdx.graphics.getWidth());
	}
}
