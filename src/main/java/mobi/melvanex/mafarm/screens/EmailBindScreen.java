/*
 * Binds the player's account to an email address in two steps: the first button asks for an
 * address and requests a code through the remote client, and the second asks for that code and
 * calls emailBind with it. A successful code request shows the address in the label and stores it
 * in user settings with a 25-minute expiry, so refreshState can restore it if the screen is shown
 * again within that window. The code step relies on the email field being filled first. If the
 * server's bind reply carries a boundId, the user is asked to confirm before the bind is sent
 * again with its flag set to true.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.util.FileUtil;
import mobi.melvanex.mafarm.util.ScreenUtil;

import static mobi.melvanex.mafarm.translate.TranslateWord.*;

public class EmailBindScreen extends BaseScreen {
	private Label emailLabel;
	/**
	 * Keeps the last code typed so showLoginDialog can resend the same code when it repeats the
	 * bind.
	 */
	private String code;
	/**
	 * Set on every typed address, even when the code request then fails, and replaced by loadEmail
	 * on each refresh, so it may be null when the code step runs.
	 */
	private String email;

	public EmailBindScreen() {
		float width = Gdx.graphics.getWidth() * 0.66f;

		rootTable.add(GameApplication.get().createLabel(ENTER_EMAIL_TITLE.translate(), GameApplication.get().smallFont)).row();
		rootTable.add(GameApplication.get().createLabel(ENTER_CODE_TITLE.translate(), GameApplication.get().smallFont)).padTop(GameApplication.get().pad).row();

		emailLabel = GameApplication.get().createLabel("", GameApplication.get().smallFont);
		rootTable.add(emailLabel).padTop(GameApplication.get().pad).row();

		rootTable.add(new PressButton() {
			{
				add(GameApplication.get().createLabel(ENTER_EMAIL.translate()));
			}

			@Override
			protected void onPress() {
				Gdx.input.getTextInput(new Input.TextInputListener() {
					@Override
					public void input(String text) {
						// Stored before the request so that both the callback and the later code
						// step use this address, while the label and settings change only after a
						// successful reply.
						email = text;
						GameApplication.get().remoteClient.emailRequestCode(text, new NetworkCallback() {
							@Override
							public void response(NetworkPacket packet) {
								if (packet.isSuccess()) {
									updateLabels();
									saveEmail(email);
									// The success message goes through the error-dialog helper.
									showErrorDialog(SECRET_CODE_SENT_TO_EMAIL.translate());
								}
							}
						});
					}

					@Override
					public void canceled() {
						// do nothing
					}
				}, ENTER_EMAIL.translate() + ":", email, ENTER_EMAIL.translate());
			}
		}).minWidth(width).padTop(GameApplication.get().pad).row();

		rootTable.add(new PressButton() {
			{
				add(GameApplication.get().createLabel(ENTER_CODE.translate()));
			}

			@Override
			protected void onPress() {
				Gdx.input.getTextInput(new Input.TextInputListener() {
					@Override
					public void input(String text) {
						code = text;
						// The false flag asks for a plain bind; a non-null boundId in a successful
						// reply leads to the confirmation dialog instead of going back.
						GameApplication.get().remoteClient.emailBind(email, code, false, new NetworkCallback() {
							@Override
							public void response(NetworkPacket packet) {
								if (packet.isSuccess()) {
									if (packet.boundId != null) {
										showLoginDialog(packet.boundId);
									} else {
										showErrorDialog(ACCOUNT_BOUND_TO_EMAIL.translate(), new Runnable() {
											@Override
											public void run() {
												GameApplication.get().setCurrentScreen(getBackScreen());
											}
										});
									}
								} else {
									showErrorDialog(EMAIL_CODE_INCORRECT.translate());
								}
							}
						});
					}

					@Override
					public void canceled() {
						// do nothing
					}
				}, ENTER_CODE.translate() + ":", "", ENTER_CODE.translate());
			}
		}).minWidth(width).padTop(GameApplication.get().pad).row();
	}

	private void updateLabels() {
		emailLabel.setText(email);
	}

	private void showLoginDialog(final int boundId) {
		// The bound account id is formatted into the message, and only the confirm Runnable
		// resends the bind.
		GameApplication.get().currentScreen.showConfirmationDialog(ALREADY_BOUND_TO_EMAIL.translate(String.valueOf(boundId)), new Runnable() {
			@Override
			public void run() {
				// levelBuffer is reset before the second bind request goes out, so it stays at
				// zero even if that request fails.
				GameApplication.get().user.levelBuffer = 0;

				GameApplication.get().remoteClient.emailBind(email, code, true, new NetworkCallback() {
					@Override
					public void response(NetworkPacket packet) {
						if (packet.isSuccess()) {
							GameApplication.get().setCurrentScreen(getBackScreen());
						}
					}
				});
			}
		});
	}

	@Override
	public BaseScreen getBackScreen() {
		return GameApplication.get().settingsScreen;
	}

	@Override
	protected void addBackground() {
		addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background2));
	}

	@Override
	protected void refreshState() {
		email = loadEmail();
		updateLabels();
	}

	private void saveEmail(String email) {
		GameApplication.get().userSettings.email = email;
		// 25 * 60 * 1000 = 1,500,000 ms, so the address is kept for 25 minutes after it is saved.
		GameApplication.get().userSettings.emailExpiration = System.currentTimeMillis() + 25 * 60 * 1000;

		FileUtil.saveSettings(GameApplication.get().userSettings);
	}

	private String loadEmail() {
		// Returns null once the expiry has passed; for example, an address saved at time T and
		// read at T + 26 minutes gives null.
		return GameApplication.get().userSettings.emailExpiration > System.currentTimeMillis() ? GameApplication.get().userSettings.email : null;
	}
}
