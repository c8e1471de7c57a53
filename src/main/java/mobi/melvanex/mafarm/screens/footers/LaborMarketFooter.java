/*
 * Builds the labor-market footer panel from the current user's fields in GameApplication. The
 * constructor adds nothing, so the panel stays empty until refreshInfo runs; refreshInfo clears
 * and rebuilds the whole layout. When leaves are buffered, one section shows the buffered coins
 * and leaves with a pay button. That button animates the leaves, waits 1.5 seconds, asks the
 * remote client to accept the buffered values and then rebuilds. A second section lowers, types in
 * or raises the help price, sending each change through remoteClient.setHelpPrice; subclasses
 * supply the fly animation, the not-enough-coins dialog and the banner refresh.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class LaborMarketFooter extends AbstractFooter {

	/**
	 * Holds the leaf label so the pay button can start the fly animation at its icon's position;
	 * it is replaced on every rebuild that shows the buffered section.
	 */
	private IconLabel leafLabel;

	public LaborMarketFooter() {
		super();
	}

	public void refreshInfo() {
		initFooter();
	}

	/**
	 * Clears all cells first, so each call replaces the layout rather than appending a second copy
	 * of it.
	 */
	private void initFooter() {
		clear();
		add(GameApplication.get().createLabel(TranslateWord.LABOR_MARKET.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad).row();

		// The section appears for any nonzero buffered leaf count, but the pay button below acts
		// only on a positive one.
		if (GameApplication.get().user.bufferedLeafs != 0) {
			add(new Table() {
				{
					add(GameApplication.get().createLabel(TranslateWord.PAY_FOR_ASSISTANCE.translate(), GameApplication.get().smallFont)).padBottom(GameApplication.get().pad).colspan(3).row();
					add(new IconLabel(GameApplication.get().coin) {
						protected long getValue() {
							// Shown as an absolute value, so buffered coins of -30 display as 30.
							return Math.abs(GameApplication.get().user.bufferedCoins);
						};
					}).right().expandX();
					add(GameApplication.get().createLabel(TranslateWord.FOR_ZA.translate())).padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad);
					add(leafLabel = new IconLabel(GameApplication.get().leaf) {
						protected long getValue() {
							return GameApplication.get().user.bufferedLeafs;
						};
					}).expandX().left();

					row();
					add(new PressButton() {
						// Blocks a second payment while the delayed request is pending; every
						// rebuild creates a new button, so the flag starts false again after the
						// response.
						private boolean paid;

						{
							add(GameApplication.get().createLabel(TranslateWord.PAY.translate()));
						}

						@Override
						protected void onPress() {
							final long bufferedLeafs = GameApplication.get().user.bufferedLeafs;
							if (bufferedLeafs > 0 && !paid) {
								paid = true;
								flyImage(GameApplication.get().leaf, leafLabel.getImagePosition(), bufferedLeafs);
								// The 1.5 second delay lets the fly animation play before the
								// request is sent and the footer is rebuilt.
								addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
									@Override
									public void run() {
										GameApplication.get().remoteClient.acceptBufferedValues(new NetworkCallback() {
										    @Override
										    public void response(NetworkPacket packet) {
												GameApplication.get().gameScreen.header.coinLabel.setDelayed(true);
												GameApplication.get().gameScreen.header.leafLabel.setDelayed(true);
												refreshBanner();
												initFooter();
										    }
										});
									}
								})));
							}
						}
					}).colspan(3).padBottom(GameApplication.get().pad).padTop(GameApplication.get().pad).row();
				}
			}).row();
		}

		// Takes two thirds of the screen width, e.g. 720 pixels on a 1080-wide screen; the caption
		// spans all three columns above the minus, price and plus buttons.
		add(new Table() {
			{
				add(GameApplication.get().createLabel(TranslateWord.SETUP_ASSISTANCE_PRICE.translate(), GameApplication.get().smallFont)).padBottom(GameApplication.get().pad).colspan(3).row();

				add(new PressButton(GameApplication.get().buttonSquare, GameApplication.get().buttonSquareTouched) {
					{
						add(new Image(GameApplication.get().minus)).size(GameApplication.get().iconSize);
					}

					@Override
					protected void onPress() {
						// The price goes down by one, but not below zero.
						if (GameApplication.get().user.helpPrice <= 0) {
							return;
						}
						GameApplication.get().remoteClient.setHelpPrice(GameApplication.get().user.helpPrice - 1, new NetworkCallback() {
						    @Override
						    public void response(NetworkPacket packet) {
								// Reads the price when the response arrives and refreshes the
								// banner only when it now reads zero.
								if (GameApplication.get().user.helpPrice == 0) {
									refreshBanner();
								}
						    }
						});
					}
				}.setSquare()).padRight(GameApplication.get().pad).padLeft(GameApplication.get().pad);

				add(new PressButton(GameApplication.get().buttonSquare, GameApplication.get().buttonSquareTouched) {
					{
						add(new IconLabel(GameApplication.get().coin) {
							protected long getValue() {
								return GameApplication.get().user.helpPrice;
							};
						});
					}

					@Override
					protected void onPress() {
						Gdx.input.getTextInput(new Input.TextInputListener() {
							@Override
							public void input(String text) {
								// -1 marks unparsable input, so empty or non-numeric text sends
								// nothing, nor does a negative price. A price above the coins
								// opens the dialog, as the plus button does.
								int price = -1;
								try {
									price = Integer.parseInt(text);
								} catch (Throwable e) {
								}
								// Example: with 10 coins, "12" opens the dialog, "7" sends 7, and
								// "abc" leaves -1 and sends nothing.
								if (price > GameApplication.get().user.coins) {
									showNotEnoughCoinsDialog();
								} else if (price >= 0) {
									GameApplication.get().remoteClient.setHelpPrice(price, new NetworkCallback() {
										@Override
										public void response(NetworkPacket packet) {
											refreshBanner();
										}
									});
								}
							}

							@Override
							public void canceled() {
							}
						}, TranslateWord.ENTER_HELP_PRICE.translate() + ":", String.valueOf(GameApplication.get().user.helpPrice), TranslateWord.ENTER_HELP_PRICE.translate());
					}
				}.setSquare());

				add(new PressButton(GameApplication.get().buttonSquare, GameApplication.get().buttonSquareTouched) {
					{
						add(new Image(GameApplication.get().plus)).size(GameApplication.get().iconSize);
					}

					@Override
					protected void onPress() {
						// The step is allowed only while helpPrice + 1 stays within the coins:
						// with 5 coins, a price of 4 goes to 5, while a price of 5 opens the
						// dialog.
						if (GameApplication.get().user.coins > GameApplication.get().user.helpPrice) {
							GameApplication.get().remoteClient.setHelpPrice(GameApplication.get().user.helpPrice + 1, new NetworkCallback() {
							    @Override
							    public void response(NetworkPacket packet) {
									// Refreshes the banner only when the price now reads 1, the
									// first step up from zero.
									if (GameApplication.get().user.helpPrice == 1) {
										refreshBanner();
									}
							    }
							});
						} else {
							showNotEnoughCoinsDialog();
						}
					}
				}.setSquare()).padRight(GameApplication.get().pad).padLeft(GameApplication.get().pad);
			}
		}).width(Gdx.graphics.getWidth() * 2 / 3f).row();

		// pack sizes the footer to its content; the width is then forced to the full screen width.
		pack();
		setWidth(Gdx.graphics.getWidth());
	}

	protected abstract void flyImage(TextureRegion textureRegion, Vector2 position, long amount);

	protected abstract void showNotEnoughCoinsDialog();

	protected abstract void refreshBanner();
}
