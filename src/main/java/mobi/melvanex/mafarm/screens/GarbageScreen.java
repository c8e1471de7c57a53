/*
 * Runs a butterfly-catching minigame. Each refresh places between 6 and 10 target butterflies of
 * one randomly chosen kind, plus twice as many decoys of two other kinds, all wandering inside a
 * group that fills the middle of the screen. A bottom panel shows caught-versus-total progress and
 * a pulsing icon of the kind to catch. Touching a target removes it and counts it. The catch that
 * reaches the total reports the cleanup for the stored building id to the server, and success
 * opens a reward dialog that flies the rewards to the header and then returns to the game screen.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.components.Header;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PlayBonusPanel;
import mobi.melvanex.mafarm.components.ProgressBar;
import mobi.melvanex.mafarm.components.ProgressLabel;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.components.dialogs.CustomOkDialog;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public class GarbageScreen extends BaseScreen {
    /**
     * Side length of every butterfly square. It also sets the flight speed (size / 50 per frame)
     * and, through groupPadding, the clamping margins.
     */
    private final float size = GameApplication.get().btnSize * 0.75F;
    // Margin that keeps a rotated butterfly square inside the group bounds
    private final float groupPadding = size * (float) (Math.sqrt(2) - 1) / 2;
    private final Header header;
    private final Group garbageGroup;

    /**
     * Set only by setData and sent to the server by gameCompleted.
     */
    private int buildingId;
    private int garbageCount;
    private int garbageMaxCount;
    /**
     * Index into GameApplication.butterfly of the kind to catch. It is picked in initGarbage and
     * read every frame by the panel icon.
     */
    private int collectType;

    public GarbageScreen() {
        header = new Header();
        rootTable.add(header);
        rootTable.row();
        garbageGroup = new Group();
        rootTable.add(garbageGroup).grow();
        rootTable.row();
        // Both the progress bar and its label override getValue and getMaxValue to read
        // garbageCount and garbageMaxCount directly, so a catch needs no explicit UI update.
        rootTable.add(new TableWithBackground(GameApplication.get().numberBoardNinePatch) {{
            add(new ProgressBar(GameConfig.EXP_BACKGROUND, GameConfig.BUTTERFLY_PROGRESS_FOREGROUND) {{
                pad(GameApplication.get().pad2);
                add(new ProgressLabel() {
                    @Override
                    protected long getValue() {
                        return garbageCount;
                    }

                    @Override
                    protected long getMaxValue() {
                        return garbageMaxCount;
                    }
                }).growX();
            }

                @Override
                protected long getValue() {
                    return garbageCount;
                }

                @Override
                protected long getMaxValue() {
                    return garbageMaxCount;
                }
            }).growX().height(GameApplication.get().iconSize);
            row();
            add(new Table() {{
                add(new DynamicTextureImage() {{
                    // Pulses the icon between scale 1 and 1.3, taking 0.6 s per cycle, for as long
                    // as the actor lives.
                    addAction(Actions.forever(Actions.sequence(
                            Actions.scaleTo(1.3F, 1.3F, 0.3F, Interpolation.circle),
                            Actions.scaleTo(1, 1, 0.3F, Interpolation.circle)
                    )));
                }

                    @Override
                    protected void sizeChanged() {
                        super.sizeChanged();
                        // The origin is recomputed on each size change so the pulse scales around
                        // the centre rather than the bottom-left corner.
                        setOrigin(getWidth() / 2, getHeight() / 2);
                    }

                    @Override
                    protected TextureRegion getTexture() {
                        // Looked up on every draw, so the icon follows the new collectType after
                        // each refresh.
                        return GameApplication.get().butterfly[collectType].getKeyFrames()[0];
                    }
                }).padRight(GameApplication.get().pad).size(GameApplication.get().iconSize * 1.3f);
                add(GameApplication.get().createLabel(TranslateWord.CATCH_BUTTERFLY.translate())).padRight(GameApplication.get().pad2);
            }}).padTop(GameApplication.get().pad2);
        }}).growX();
        // Forces layout now, so garbageGroup has a laid-out width and height when butterflies are
        // placed and clamped against them.
        rootTable.validate();
    }

    @Override
    protected void addBackground() {
        addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background3));
    }

    public void setData(int buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public void draw() {
        super.draw();
        drawFps();
    }

    @Override
    protected void refreshState() {
        super.refreshState();
        garbageGroup.clear();
        // Math.random() * 5 lies in [0, 5), so the cast gives 0 to 4 and the total is 6 to 10. For
        // example, 0.83 gives 4.15, then 4, then 10.
        garbageMaxCount = (int) (Math.random() * 5) + 6;
        garbageCount = 0;
        initGarbage();
    }

    protected void gameCompleted() {
        // On success, marks the game screen header's energy and coin labels as delayed before
        // showing the reward dialog. On failure, the error dialog's action calls gameCompleted
        // again, so the request repeats for as long as the user retries.
        GameApplication.get().remoteClient.garbageClean(buildingId, new NetworkCallback() {
            @Override
            public void response(NetworkPacket response) {
                GameApplication.get().gameScreen.header.energyLabel.setDelayed(true);
                GameApplication.get().gameScreen.header.coinLabel.setDelayed(true);
                showRewardDialog();
            }

            @Override
            public void error() {
                showErrorDialog(TranslateWord.NETWORK_UNAVAILABLE.translate(), new Runnable() {
                    @Override
                    public void run() {
                        gameCompleted();
                    }
                });
            }
        });
    }

    private void initGarbage() {
        // Builds the list of every butterfly kind index and shuffles it, so the target and decoy
        // kinds vary from round to round.
        List<Integer> butterflyTypes = new ArrayList<Integer>();
        for (int i = 0; i < GameApplication.get().butterfly.length; i++) {
            butterflyTypes.add(i);
        }
        Collections.shuffle(butterflyTypes);

        // Needs at least three butterfly types; the view is backed by butterflyTypes, so removing
        // from it also removes from butterflyTypes.
        List<Integer> roundTypes = butterflyTypes.subList(0, 3);

        // First shuffled type is the one to catch; the remaining ones are decoys
        collectType = roundTypes.remove(0);

        // Each target gets its own listener. A touch removes that actor and counts it, and the ==
        // test fires gameCompleted on the catch that brings the count up to the total.
        for (int i = 0; i < garbageMaxCount; i++) {
            final Butterfly butterfly = new Butterfly(collectType);
            initButterfly(butterfly);
            butterfly.addListener(new ActorGestureListener() {
                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    GameApplication.get().playSound(GameApplication.get().butterflyCatch);
                    butterfly.remove();
                    garbageCount++;
                    if (garbageCount == garbageMaxCount) {
                        gameCompleted();
                    }
                }
            });
        }
        for (int i = 0; i < garbageMaxCount * 2; i++) {
            // roundTypes now holds only the two decoy types, so every draw here adds a decoy; with
            // 8 targets that is 16 decoys.
            int type = roundTypes.get((int) (Math.random() * roundTypes.size()));
            if (type != collectType) {
                initButterfly(new Butterfly(type));
            }
        }
    }

    /**
     * A self-steering actor. Each act it advances its animation clock, sometimes reverses its
     * turning direction, turns one degree, steps forward along its heading and is clamped inside
     * garbageGroup.
     */
    private class Butterfly extends Actor {
        private boolean clockwiseRotation = true;
        private float lastRotationInversion;
        private int type;
        private float time;

        public Butterfly(int type) {
            this.type = type;
            // A random start in [0, 1) keeps butterflies from flapping in step.
            this.time = (float) Math.random();
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            this.time += delta;
            // Each frame has a 1% chance to ask for a reversal; inverseRotation ignores requests
            // made too soon after the last one.
            if (Math.random() < 0.01) {
                inverseRotation();
            }
            rotate();
            move();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Draws the looping animation frame for the current time, rotated about the origin at
            // unit scale.
            batch.draw(
                    GameApplication.get().butterfly[type].getKeyFrame(time, true),
                    getX(), getY(),
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    1F, 1F,
                    getRotation()
            );
        }

        private void rotate() {
            // Turning and movement are applied per act call and are not scaled by delta, so their
            // speed follows the frame rate.
            float rotationStep = clockwiseRotation ? 1F : -1F;
            setRotation(getRotation() + rotationStep);
        }

        private void inverseRotation() {
            // Allows at most one reversal per second of animation time. With the last flip at 2.0,
            // a request at 2.6 is ignored and one at 3.1 flips the direction and records 3.1.
            if (Math.abs(lastRotationInversion - time) > 1F) {
                clockwiseRotation = !clockwiseRotation;
                lastRotationInversion = time;
            }
        }

        private void move() {
            // Heading 0 moves straight up. At rotation 90, sin is 1 and cos is 0, so x drops by v
            // and the butterfly flies left; at 180 it flies down.
            float v = size / 50;
            setX((float) (getX() - v * Math.sin(Math.toRadians(getRotation()))));
            setY((float) (getY() + v * Math.cos(Math.toRadians(getRotation()))));
            checkCoordinates();
        }

        private void checkCoordinates() {
            // The groupPadding margin on every side lets the corners of a rotated square stay
            // inside the group.
            if (getX() < groupPadding) {
                setX(groupPadding);
            }
            if (getY() < groupPadding) {
                setY(groupPadding);
            }
            // If the group is narrower than size plus twice the padding, this limit falls below
            // groupPadding and, being checked last, wins.
            float maxW = garbageGroup.getWidth() - size - groupPadding;
            if (getX() > maxW) {
                setX(maxW);
            }
            float maxH = garbageGroup.getHeight() - size - groupPadding;
            if (getY() > maxH) {
                setY(maxH);
            }
        }
    }

    private void initButterfly(Butterfly butterfly) {
        // The random position keeps the square plus groupPadding on every side within the group,
        // so a new butterfly starts inside the same limits that checkCoordinates enforces.
        garbageGroup.addActor(butterfly);
        butterfly.setBounds(
                groupPadding + (float) Math.random() * (garbageGroup.getWidth() - size - groupPadding * 2),
                groupPadding + (float) Math.random() * (garbageGroup.getHeight() - size - groupPadding * 2),
                size, size
        );
        // The centre origin makes the rotation in draw and the heading in move pivot around the
        // butterfly's middle.
        butterfly.setOrigin(size / 2, size / 2);
        // Starts each butterfly on a random whole-degree heading from 0 to 359.
        butterfly.setRotation((int) (Math.random() * 360));
    }

    private void showRewardDialog() {
        // The activated flag makes onAccept's fly animations and screen switch run only once, even
        // if accept is triggered repeatedly.
        showDialog(new CustomOkDialog() {
            private boolean activated = false;
            private IconLabel rewardLabel;
            private PlayBonusPanel playBonusPanel;

            @Override
            protected void initComponents() {
                Label title = GameApplication.get().createLabel(TranslateWord.YOUR_REWARD.translate(), GameApplication.get().normalFont);
                rootTable.add(title).padBottom(GameApplication.get().pad);
                title.setColor(GameConfig.DIALOG_TEXT_COLOR);
                rootTable.row();
                rootTable.add(new Table() {{
                    // The reward amount is read from the user's garbageRewardCoins each time the
                    // label asks for its value.
                    add(rewardLabel = new IconLabel(GameApplication.get().coin) {
                        @Override
                        protected long getValue() {
                            return GameApplication.get().user.garbageRewardCoins;
                        }

                        @Override
                        protected Label createLabel() {
                            return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                        }
                    });
                    rewardLabel.setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                }});
                rootTable.row();
                // The bonus panel is added only for a positive bonus type. onAccept uses it only
                // for the ruby and coin bonus types.
                if (GameApplication.get().user.playBonusType > 0) {
                    rootTable.add(playBonusPanel = new PlayBonusPanel()).padTop(GameApplication.get().pad).row();
                }
            }

            @Override
            protected void onAccept() {
                if (!activated) {
                    activated = true;
                    // Flies a coin icon from the reward label to the header's coin position,
                    // carrying the reward amount.
                    flyImage(GameApplication.get().coin, rewardLabel.getImagePosition(), GarbageScreen.this.header.getCoinPosition(), rewardLabel.getImageSize(), GameApplication.get().user.garbageRewardCoins);
                    if (GameApplication.get().user.playBonusType == User.PLAY_BONUS_RUBIES) {
                        flyImage(GameApplication.get().ruby, playBonusPanel.getIconPosition(), GarbageScreen.this.header.getRubyPosition(), playBonusPanel.getIconSize(), GameApplication.get().user.playBonusValue, null);
                    } else if (GameApplication.get().user.playBonusType == User.PLAY_BONUS_COINS) {
                        flyImage(GameApplication.get().coin, playBonusPanel.getIconPosition(), GarbageScreen.this.header.getCoinPosition(), playBonusPanel.getIconSize(), GameApplication.get().user.playBonusValue, null);
                    }
                    // The action is attached to the screen, not the dialog. After 1.5 s it hides
                    // the dialog and switches to the game screen, giving the fly animations time
                    // to play.
                    GarbageScreen.this.addAction(new SequenceAction(Actions.delay(1.5F), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            hideCurrentDialog();
                            GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
                        }
                    })));
                }
            }
        });
    }
}
