/*
 * Lists the user's quests in the footer, one row per quest with a plant image, progress and
 * countdown details, and an action button. The constructor builds nothing; refresh clears the
 * footer, adds the header and rebuilds the list from the user's quests. A completed quest gets an
 * accept button that starts a ruby fly animation and passes the quest id to callAcceptReward. Any
 * other quest gets a delete button that asks for confirmation, sends deleteQuest and rebuilds on
 * the response. A countdown to the next quest ends the list while that time lies in the future.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.Quest;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class QuestsFooter extends AbstractFooter {

	public QuestsFooter() {
		super();
	}

	/**
	 * pack sizes the footer to its content, then the width is forced to the full screen width.
	 */
	public void refresh() {
		clear();
		add(GameApplication.get().createLabel(TranslateWord.ORDER_TABLE.translate(), GameConfig.PANEL_HEADER_COLOR));
		row();
		initQuestFooter();
		pack();
		setWidth(Gdx.graphics.getWidth());
	}

	private void initQuestFooter() {
		add(new Table() {
			{
				// Each quest fills three cells of one row: plant frame, details table and action
				// button.
				for (final Quest quest : GameApplication.get().user.quests) {

					// Created before the row so the accept button can read this label's icon
					// position as the start of the ruby flight.
					final IconLabel rubyLabel = new IconLabel(GameApplication.get().ruby) {
						protected long getValue() {
							return quest.reward;
						};
					};

					add(new TableWithBackground(GameApplication.get().buttonFrame) {
						{
							add(new Image(GameApplication.get().getPlantTexture(quest.plant))).grow().pad(GameApplication.get().pad);
						}
					}).size(GameApplication.get().btnSize).padTop(GameApplication.get().pad);

					add(new Table() {
						{
							add(new Table() {
								{
									add(GameApplication.get().createLabel(quest.count + " / " + quest.maxCount));

									add(new TimeLabel(GameApplication.get().clock) {
										@Override
										protected long getValue() {
											// Clamped at zero so an expired quest shows 0 rather
											// than a negative time.
											return Math.max(0, quest.endTime - System.currentTimeMillis());
										}
									}).padLeft(GameApplication.get().pad);
								}
							}).left();

							row();

							add(new Table() {
								{
									add(GameApplication.get().createLabel(TranslateWord.REWARD.translate()));
									add(rubyLabel).padLeft(GameApplication.get().pad);
								}
							}).left();
						}
					}).padLeft(GameApplication.get().pad).padTop(GameApplication.get().pad);

					// isCompleted picks the button: accept for completed quests, delete for all
					// others.
					if (quest.isCompleted()) {
						add(new PressButton() {
							{
								add(new Image(GameApplication.get().accept)).size(GameApplication.get().btnIconSize);
							}

							@Override
							protected void onPress() {
								flyImage(GameApplication.get().ruby, rubyLabel.getImagePosition(), quest.reward);

								callAcceptReward(quest.id);
							}
						}.setSquare()).padLeft(GameApplication.get().pad).padTop(GameApplication.get().pad);
					} else {
						add(new PressButton() {
							{
								add(new Image(GameApplication.get().delete)).size(GameApplication.get().btnIconSize);
							}

							@Override
							protected void onPress() {
								// The delete request is sent only from the confirmation's OK
								// runnable, and the list is rebuilt once the server responds.
								showDeleteQuestDialog(new Runnable() {
									@Override
									public void run() {
										GameApplication.get().remoteClient.deleteQuest(quest.id, new NetworkCallback() {
											@Override
											public void response(NetworkPacket response) {
												refresh();
											}
										});
									}
								});
							}
						}.setSquare()).padLeft(GameApplication.get().pad).padTop(GameApplication.get().pad);
					}

					row();
				}
				// Shown only while the next-quest time is ahead; colspan 3 spans the three cells
				// used by each quest row.
				if (GameApplication.get().user.questNextTime > System.currentTimeMillis()) {
					add(new Table() {
						{
							add(GameApplication.get().createLabel(TranslateWord.NEW_ORDER_AFTER.translate())).padRight(GameApplication.get().pad);
							add(new TimeLabel(GameApplication.get().clock) {
								@Override
								protected long getValue() {
									return Math.max(0, GameApplication.get().user.questNextTime - System.currentTimeMillis());
								}
							});
						}
					}).colspan(3).padTop(GameApplication.get().pad);
					row();
				}
			}
		});
	}

	protected abstract void callAcceptReward(int questId);

	protected abstract void showDeleteQuestDialog(Runnable okRunnable);

	protected abstract void flyImage(TextureRegion iconResource, Vector2 startLocation, int reward);
}
