/*
 * Shows the user's tutorial tasks as cards with a description, the remaining time for unfinished
 * tasks, and a reward button enabled once a task is completed. init rebuilds the list from
 * user.tutorialTasks and resets the scroll position, and refreshState simply calls it. Claiming a
 * reward flies a ruby image toward the header counter, then after 1.5 seconds asks the server to
 * accept the reward. The list is rebuilt when the server responds.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.TutorialTask;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public class TutorialScreen extends ScrollableBaseScreen {

	public TutorialScreen() {
		init();
	}

	private void init() {
		scrollTable.clear();
		// Resets scrolling so the rebuilt list starts at its origin instead of an offset from the
		// old content.
		scrollPane.setScrollX(0);
		scrollPane.setScrollY(0);

		scrollTable.add(GameApplication.get().createLabel(TranslateWord.TUTORIAL.translate(), GameApplication.get().boldFont, GameConfig.PANEL_HEADER_COLOR)).
				padBottom(GameApplication.get().pad).padTop(GameApplication.get().pad).row();
		scrollTable.row();

		// A null task list leaves only the title and the filler row.
		if (GameApplication.get().user.tutorialTasks != null) {
			for (final TutorialTask tutorialTask : GameApplication.get().user.tutorialTasks) {
				scrollTable.add(new TableWithBackground(GameApplication.get().footerBg, true) {{
					Label descriptionLabel = GameApplication.get().createLabel(GameApplication.get().translateTutorial(tutorialTask.type));
					add(descriptionLabel).growX().padBottom(GameApplication.get().pad);
					descriptionLabel.setWrap(true);
					descriptionLabel.setAlignment(Align.center);

					// The countdown is added only for unfinished tasks; TimeLabel reads
					// getTimeRest for its value.
					if (!tutorialTask.completed) {
						row();
						add(new Table() {{
							add(GameApplication.get().createLabel(TranslateWord.TIME_LEFT.translate() + ":")).padRight(GameApplication.get().pad2);
							add(new TimeLabel(GameApplication.get().clock) {
								@Override
								protected long getValue() {
									return tutorialTask.getTimeRest();
								}
							}).padLeft(GameApplication.get().pad2);
						}}).padBottom(GameApplication.get().pad);
					}
					row();
					add(new PressButton() {
						private IconLabel rubyLabel;
						// Per-button flag set on press, so isEnabled turns false at once during
						// the delay before the server call, until init replaces the button.
						private boolean claimed;

						{
							add(GameApplication.get().createLabel(TranslateWord.REWARD.translate())).padRight(GameApplication.get().pad2);
							add(rubyLabel = new IconLabel(GameApplication.get().ruby) {
								@Override
								protected long getValue() {
									return tutorialTask.reward;
								}
							}).padLeft(GameApplication.get().pad2);
						}

						@Override
						protected void onPress() {
							claimed = true;
							TutorialScreen.this.header.rubyLabel.setDelayed(true);
							// Flies a square, icon-sized ruby from this button's icon to the
							// header's ruby icon, carrying the reward amount.
							TutorialScreen.this.flyImage(
									GameApplication.get().ruby,
									rubyLabel.getImagePosition(),
									TutorialScreen.this.header.rubyLabel.getImagePosition(),
									new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize),
									tutorialTask.reward
							);

							// The delay is an action on the screen, not the button; after it the
							// server is asked to accept the reward, and the callback rebuilds the
							// list.
							TutorialScreen.this.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									GameApplication.get().remoteClient.acceptTutorialReward(tutorialTask.type, new NetworkCallback() {
										@Override
										public void response(NetworkPacket response) {
											TutorialScreen.this.init();
										}
									});
								}
							})));
						}


						@Override
						protected boolean isEnabled() {
							// Enabled only for completed tasks not yet claimed on this button.
							return !claimed && tutorialTask.completed;
						}
					});
				}}).padBottom(GameApplication.get().pad).width(Gdx.graphics.getWidth() * .9f).row();
			}
		}

		// Expanding empty row after the cards keeps them packed toward the top.
		scrollTable.add().expand().row();
	}

	@Override
	protected void refreshState() {
		// Rebuilds from local user data only, without a network request.
		init();
	}

	@Override
	protected void addBackground() {
		addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background2));
	}

}
