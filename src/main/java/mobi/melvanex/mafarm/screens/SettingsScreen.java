/*
 * Builds a scrollable settings screen that toggles sound and music, shows the player's nickname,
 * id and current map, and offers buttons to change the nickname, open the shop, bind the account
 * and cycle maps. init() clears scrollTable and rebuilds it from the current GameApplication user
 * state, and refreshState() reruns init() once a profile request answers. The three label fields
 * are assigned inside init() and filled by refreshUserLabels() at its end. Network callbacks later
 * rewrite them after a nickname or map change, and each toggle writes the settings to file as soon
 * as it flips.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.ScrollableBaseScreen;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.FileUtil;
import mobi.melvanex.mafarm.util.ScreenUtil;

public class SettingsScreen extends ScrollableBaseScreen {

	/**
	 * Text of the map-change button; assigned in init and rewritten by refreshUserLabels with the
	 * one-based map number.
	 */
	private Label userMapNumberLabel;

	private Label userNicknameLabel;

	private Label userIdLabel;

	public SettingsScreen() {
		// Builds the layout at once, so the screen has content before any profile refresh.
		init();
	}

	/**
	 * Rebuilds the whole layout; clearing first keeps repeated calls from refreshState from
	 * stacking duplicate rows. Binding sections depend on the user's flags at call time, so a
	 * rebuild after a profile refresh drops the button of an account already bound.
	 */
	private void init() {
		scrollTable.clear();

		// Shared minimum width for the full-width buttons, two thirds of the screen; for example,
		// a 720 px wide screen gives 475.2 px.
		float buttonWidth = Gdx.graphics.getWidth() * 0.66f;
		scrollTable.add(GameApplication.get().createLabel(TranslateWord.SETTINGS.translate(), GameApplication.get().boldFont, GameConfig.PANEL_HEADER_COLOR)).
				padBottom(GameApplication.get().pad).padTop(GameApplication.get().pad).row();

		scrollTable.row();
		// Empty expanding cells between sections spread the groups over the free height.
		scrollTable.add().expand().row();

		scrollTable.add(new Table() {{
			//sound button
			add(new DynamicTextureImage() {
				{
					addListener(new ActorGestureListener() {

						@Override
						public void tap(InputEvent event, float x, float y, int count, int button) {
							// Flips the flag and saves it immediately; getTexture below picks the
							// icon from this same flag.
							GameApplication.get().userSettings.soundOn = !GameApplication.get().userSettings.soundOn;
							FileUtil.saveSettings(GameApplication.get().userSettings);
						}

					});
				}

				@Override
				protected TextureRegion getTexture() {
					return GameApplication.get().userSettings.soundOn ? GameApplication.get().soundOn : GameApplication.get().soundOff;
				}
			}).size(GameApplication.get().btnSize).padRight(GameApplication.get().pad);
			//music button
			add(new DynamicTextureImage() {
				{
					addListener(new ActorGestureListener() {

						@Override
						public void tap(InputEvent event, float x, float y, int count, int button) {
							GameApplication.get().userSettings.musicOn = !GameApplication.get().userSettings.musicOn;
							FileUtil.saveSettings(GameApplication.get().userSettings);
							// After saving, music also calls configureMusic so playback follows
							// the new flag.
							GameApplication.get().configureMusic();
						}

					});
				}

				@Override
				protected TextureRegion getTexture() {
					return GameApplication.get().userSettings.musicOn ? GameApplication.get().melodyOn : GameApplication.get().melodyOff;
				}
			}).size(GameApplication.get().btnSize).padLeft(GameApplication.get().pad);
		}}).row();

		scrollTable.add().expand().row();
		scrollTable.add(new Table() {{
			// Both labels start empty; refreshUserLabels fills them at the end of init.
			add(userNicknameLabel = GameApplication.get().createLabel("", GameApplication.get().smallFont)).padRight(GameApplication.get().pad2);
			add(userIdLabel = GameApplication.get().createLabel("", GameApplication.get().smallFont)).padLeft(GameApplication.get().pad2);
		}}).row();

		// nickname change //
		scrollTable.add(new PressButton() {{
			add(GameApplication.get().createLabel(TranslateWord.CHANGE_NICK.translate()));
		}

			@Override
			protected void onPress() {
				// Opens a text prompt prefilled with the current nick and sends whatever is
				// entered to the server; the response only updates the nickname label.
				Gdx.input.getTextInput(new Input.TextInputListener() {
					@Override
					public void input(String nick) {
						GameApplication.get().remoteClient.saveNick(nick, new NetworkCallback() {
							@Override
							public void response(NetworkPacket response) {
								// updateNickLabel reads user.nick, so the new name shows only once
								// the user object holds it.
								updateNickLabel();
							}
						});
					}

					@Override
					public void canceled() {
					}
				}, TranslateWord.ENTER_YOUR_NICK.translate() + ":", GameApplication.get().user.nick, TranslateWord.ENTER_YOUR_NICK.translate());
			}

		}).minWidth(buttonWidth).row();

		scrollTable.add().expand().row();

		//shop
		scrollTable.add(new PressButton() {{
			add(GameApplication.get().createLabel(TranslateWord.SHOP.translate()));
		}

			@Override
			protected void onPress() {
				GameApplication.get().openShop();
			}

		}).minWidth(buttonWidth).row();

		scrollTable.add().expand().row();

		//bind to persistence service
		//Google button
		if(!GameApplication.get().user.isBoundToGoogle) {
			// Shown only while the user is not bound to Google; the button starts Google
			// authentication and the row below shows the ruby reward from googleBindReward.
			scrollTable.add(new Table() {{
				add(new PressButton() {{
					add(GameApplication.get().createLabel(TranslateWord.BIND_TO_GOOGLE.translate())).colspan(2);
				}

					@Override
					protected void onPress() {
						GameApplication.get().remoteClient.googleAuth();
					}

				}).minWidth(buttonWidth).row();

				add(new Table() {{
					add(GameApplication.get().createLabel(TranslateWord.REWARD.translate() + ": ")).right();
					add(new IconLabel(GameApplication.get().ruby) {
						@Override
						protected long getValue() {
							return GameApplication.get().user.googleBindReward;
						}
					}).left();
				}}).padTop(GameApplication.get().pad2).row();

			}}).row();

			scrollTable.add().expand().row();
		}

		//Email button
		if (!GameApplication.get().user.isBoundToEmail) {
			// Shown only while the user is not bound to email; the button switches to
			// emailBindScreen.
			scrollTable.add(new Table() {{
				add(new PressButton() {{
					add(GameApplication.get().createLabel(TranslateWord.BIND_TO_EMAIL.translate())).colspan(2);
				}

					@Override
					protected void onPress() {
						GameApplication.get().setCurrentScreen(GameApplication.get().emailBindScreen);
					}

				}).minWidth(buttonWidth).row();

				add(new Table() {{
					add(GameApplication.get().createLabel(TranslateWord.REWARD.translate() + ": ")).right();
					add(new IconLabel(GameApplication.get().ruby) {
						@Override
						protected long getValue() {
							return GameApplication.get().user.googleBindReward;
						}
					}).left();
				}}).padTop(GameApplication.get().pad2).row();

			}}).row();

			scrollTable.add().expand().row();
		}

		//change map //
		scrollTable.add(new Table() {{
			add(new PressButton() {{
				add(userMapNumberLabel = GameApplication.get().createLabel(""));
			}

				@Override
				protected void onPress() {
					// Requests the next map, wrapping with modulo: with MAPS_COUNT 3 and mapNumber
					// 2 it asks for (2 + 1) % 3 = 0. The callback refreshes all user labels.
					GameApplication.get().remoteClient.changeMap((GameApplication.get().user.mapNumber + 1) % GameConfig.MAPS_COUNT, new NetworkCallback() {
						@Override
						public void response(NetworkPacket response) {
							refreshUserLabels();
						}
					});
				}

			}).minWidth(buttonWidth);
		}}).padTop(GameApplication.get().pad2).row();

		scrollTable.add().expand().row();

		//version
		scrollTable.add(GameApplication.get().createLabel(TranslateWord.COPYRIGHT.translate() + " Acme Games (c) 2020  v.65", GameApplication.get().smallFont, GameConfig.PANEL_HEADER_COLOR)).row();
		// support
		scrollTable.add(GameApplication.get().createLabel(TranslateWord.SUPPORT.translate() + " support@studio.example", GameApplication.get().smallFont, GameConfig.PANEL_HEADER_COLOR))
				.padTop(GameApplication.get().pad2).row();

		//terms of use
		Label termsLabel = GameApplication.get().createLabel(TranslateWord.TERMS_OF_USE.translate(), GameApplication.get().smallFont, GameConfig.PANEL_HEADER_COLOR);
		scrollTable.add(termsLabel).
				padTop(GameApplication.get().pad2).padBottom(GameApplication.get().pad2);
		// The tap opens a URL taken from the translation table, so the link can differ per
		// language.
		termsLabel.addListener(new ActorGestureListener() {

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				Gdx.net.openURI(TranslateWord.TERMS_OF_USE_URL.translate());
			}

		});
		scrollTable.row();

		// Must run after all three label fields are assigned above, since it writes to each of
		// them.
		refreshUserLabels();
	}

	/**
	 * Shared by refreshUserLabels and the nickname-change callback.
	 */
	private void updateNickLabel() {
		userNicknameLabel.setText(TranslateWord.NICK.translate() + ": " + GameApplication.get().user.nick);
	}

	/**
	 * The map label is one-based: mapNumber 0 shows as 1.
	 */
	private void refreshUserLabels() {
		updateNickLabel();

		userIdLabel.setText("(" + TranslateWord.PLAYER_ID.translate() + ": " + GameApplication.get().user.id + ")");

		userMapNumberLabel.setText(TranslateWord.CHANGE_MAP.translate() + ": " + (GameApplication.get().user.mapNumber + 1));
	}

	@Override
	protected void refreshState() {
		// Asks the server for the profile and rebuilds the entire screen on response, so binding
		// sections and labels reflect the fresh data.
		GameApplication.get().remoteClient.profile(new NetworkCallback() {
			@Override
			public void response(NetworkPacket response) {
				init();
			}
		});
	}

	@Override
	protected void addBackground() {
		addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background2));
	}

}
