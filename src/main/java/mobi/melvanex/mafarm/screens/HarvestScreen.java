/*
 * Runs one timed harvest round as a match-gem board, counting matched gems of the chosen plant
 * until a target is reached, then claims the reward from the server and animates it into the
 * header. setData must be called before each round: it stores plant, building and target, builds a
 * shuffled gem set and loads it into the grid, and resets the counter and the time-out latch. The
 * grid's overridden callbacks drive the round: countGem flies each plant gem to the icon and, on
 * the final one, calls gameCompleted, while bonusIncreased shows a rating image, particles and a
 * star pulse. act ends the round with a dialog once the user's harvest end time passes.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.components.Header;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PlayBonusPanel;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.components.dialogs.CustomOkDialog;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.gemsgrid.Gem;
import mobi.melvanex.mafarm.gemsgrid.GemsGrid;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

public class HarvestScreen extends BaseScreen {
    private static int GRID_COLS = 7;
    private static int GRID_ROWS = 7;
    /**
     * pad comes from the application; gridPad is the margin around the grid and the offset used
     * for both the gem grid and its background cells.
     */
    private int pad;
    private float gridPad;

    private Header header;
    private GemsGrid gemsGrid;
    private TableWithBackground plantBgTable;
    private Image plantIcon;

    private Label countLabel;
    private Label maxCountLabel;
    /**
     * Plant gems matched this round; countGem compares it to maxCount only by equality, so the
     * round ends exactly when it reaches maxCount.
     */
    private int count;
    private int maxCount;

    private int buildingId;

    /**
     * Star i (0-based) shows full once the grid's bonus reaches i + 1 or its bonus-full flag is
     * set.
     */
    private DynamicTextureImage[] stars = new DynamicTextureImage[3];

    /**
     * Scratch vectors reused by every countGem call; each is consumed by setBounds and moveTo
     * before the next gem overwrites it.
     */
    private Vector2 sourcePos = new Vector2();
    private Vector2 targetPos = new Vector2();

    private int plant;
    private int[] gemsArray;

    /**
     * Latch so the time-out dialog in act is created only once per round; setData clears it.
     */
    private boolean isHarvestOver;

    private float cellSize;

    /**
     * Overlay groups are added after the grid, so flying plants and bonus images draw above it;
     * both ignore touches so the grid stays playable beneath them.
     */
    private Group plantFlyLayer;
    private Group effectsLayer;

    public HarvestScreen() {
        super();
        pad = GameApplication.get().pad;
        gridPad = pad;

        // Fills the screen width minus the margin on both sides with GRID_COLS square cells, e.g.
        // width 720 and pad 10 give (720 - 20) / 7 = 100.
        cellSize = (Gdx.graphics.getWidth() - gridPad * 2) / GRID_COLS;

        // Row one is the header; row two holds the plant icon on the left, an expanding spacer,
        // and the counter board with stars on the right; row three is an empty expanding cell that
        // leaves room for the grid, which is placed as separate actors outside the table.
        rootTable.add(header = new Header()).expandX().fill();
        rootTable.row();

        rootTable.add(new Table() {{
            add(plantBgTable = new TableWithBackground(GameApplication.get().fruitCircle) {{
                pad(pad * 2);
                // Placeholder plant texture; setData swaps in the drawable for the real plant.
                add(plantIcon = new Image(GameApplication.get().getPlantTexture(1))).size(GameApplication.get().btnSize);
            }}).pad(pad);

            add().expandX();

            add(new Table() {{
                add(new TableWithBackground(GameApplication.get().numberBoard) {{
                    pad(pad);
                    add(countLabel = GameApplication.get().createLabel("", GameApplication.get().boldFont, GameConfig.GEMS_COUNTER_COLOR));
                    add(maxCountLabel = GameApplication.get().createLabel("", GameApplication.get().smallFont, GameConfig.GEMS_COUNTER_COLOR));
                }}).width(Gdx.graphics.getWidth() / 4f).fillX();
                row();
                final GameApplication application = GameApplication.get();
                add(new Table() {{
                    add(stars[0] = new DynamicTextureImage() {{
                        // Origin at the centre so the scale pulse in bonusIncreased grows the star
                        // around its middle.
                        setOrigin(application.iconSize / 2f, application.iconSize / 2f);
                    }
                        @Override
                        protected TextureRegion getTexture() {
                            // Reads gemsGrid, which createGemsGrid assigns further down this
                            // constructor; this first star fills from bonus 1.
                            return gemsGrid.isBonusFullFlag() || gemsGrid.getBonus() >= 1 ? application.starFull : application.starEmpty;
                        }
                    }).size(application.iconSize).padRight(application.pad2);
                    add(stars[1] = new DynamicTextureImage() {{
                        setOrigin(application.iconSize / 2f, application.iconSize / 2f);
                    }
                        @Override
                        protected TextureRegion getTexture() {
                            return gemsGrid.isBonusFullFlag() || gemsGrid.getBonus() >= 2 ? application.starFull : application.starEmpty;
                        }
                    }).size(application.iconSize);
                    add(stars[2] = new DynamicTextureImage() {{
                        setOrigin(application.iconSize / 2f, application.iconSize / 2f);
                    }
                        @Override
                        protected TextureRegion getTexture() {
                            return gemsGrid.isBonusFullFlag() || gemsGrid.getBonus() >= 3 ? application.starFull : application.starEmpty;
                        }
                    }).size(application.iconSize).padLeft(application.pad2);
                }}).padTop(GameApplication.get().pad);
            }}).pad(pad).right().top();
        }}).growX();

        rootTable.row();
        rootTable.add().expand();

        // The grid and its background cells are added here, before the overlay layers, which puts
        // them beneath those layers in draw order.
        createGemsGrid();

        plantFlyLayer = new Group();
        addActor(plantFlyLayer);
        plantFlyLayer.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        plantFlyLayer.setTouchable(Touchable.disabled);

        effectsLayer = new Group();
        addActor(effectsLayer);
        effectsLayer.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        effectsLayer.setTouchable(Touchable.disabled);

        // Places the shared particle effect's first emitter at the horizontal screen centre and at
        // the same height bonusIncreased uses to centre the rating image.
        final ParticleEmitter starsParticleEmitter = GameApplication.get().harvestParticle.getEmitters().first();
        starsParticleEmitter.setPosition(Gdx.graphics.getWidth() / 2f, GameApplication.get().pad * 1.5f + cellSize * GRID_ROWS / 2);
    }

    public void setData(int plant, int buildingId, final int maxCount) {
        this.plant = plant;
        this.buildingId = buildingId;
        this.maxCount = maxCount;
        isHarvestOver = false;
        // The gem set must exist before initGems loads it into the grid.
        gemsArray = generateRandomGemsSet(plant);
        initGems();
        plantIcon.setDrawable(new TextureRegionDrawable(GameApplication.get().getPlantTexture(plant)));
        count = 0;
        updateCounterLabel();
    }

    /**
     * Also used by noMoveDetected to reload the board, which reuses the current gemsArray rather
     * than generating a new one.
     */
    private void initGems() {
        gemsGrid.init(gemsArray, plant);
        gemsGrid.processGrid();
    }

    @Override
    public void draw() {
        super.draw();
        // The particle effect is advanced and drawn over the stage with the stage's batch only
        // while it is still running; bonusIncreased resets it so it plays again.
        if (!GameApplication.get().harvestParticle.isComplete()) {
            GameApplication.get().harvestParticle.update(Gdx.graphics.getDeltaTime());
            getBatch().begin();
            GameApplication.get().harvestParticle.draw(getBatch());
            getBatch().end();
        }
        drawFps();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Compares wall-clock milliseconds with the user's harvest end time; the latch stops a new
        // dialog being created on every later act call.
        if (System.currentTimeMillis() > GameApplication.get().user.harvestEndTime && !isHarvestOver) {
            isHarvestOver = true;
            showDialog(new CustomOkDialog() {
                @Override
                protected void initComponents() {
                    rootTable.add(GameApplication.get().createLabel(TranslateWord.TIME_IS_OVER.translate(), GameApplication.get().boldFont, GameConfig.DIALOG_TEXT_COLOR));
                    rootTable.row();
                }

                @Override
                protected void onAccept() {
                    // Hides the dialog before switching back to the game screen.
                    HarvestScreen.this.hideCurrentDialog();
                    GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
                }
            });
        }
    }

    /**
     * Collects gem types 1..max(5, user level) except the plant, shuffles them, and lets
     * GameConfig build the set around the plant; e.g. level 3 and plant 2 give maxGemTypes 5 and a
     * shuffled list of 1, 3, 4 and 5. If plant is above maxGemTypes, nothing is removed.
     */
    private int[] generateRandomGemsSet(int plant) {
        final List<Integer> typeList = new ArrayList<Integer>();
        final int maxGemTypes = Math.max(5, GameApplication.get().user.level);
        for (int i = 1; i <= maxGemTypes; i++) {
            if (i != plant) {
                typeList.add(i);
            }
        }
        Collections.shuffle(typeList);
        return GameConfig.generateGemSet(plant, typeList);
    }

    public void updateCounterLabel() {
        // Clamps the shown count to maxCount, e.g. count 12 with maxCount 10 shows 10 / 10.
        countLabel.setText(Math.min(count, maxCount));
        maxCountLabel.setText(" / " + maxCount);
    }

    /**
     * Reports the finished harvest for buildingId to the server; on failure the error dialog is
     * given a runnable that calls gameCompleted again, resending the same request.
     */
    protected void gameCompleted() {
        GameApplication.get().remoteClient.harvest(buildingId, new NetworkCallback() {
            @Override
            public void response(NetworkPacket response) {
                GameApplication.get().gameScreen.header.coinLabel.setDelayed(true);
                GameApplication.get().gameScreen.header.leafLabel.setDelayed(true);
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

    private void showRewardDialog() {
        // Leaves take precedence: a positive leaf reward shows only leaves; otherwise coins are
        // shown alone, and with zero coins that dialog falls into its already-harvested message.
        if (GameApplication.get().user.harvestRewardLeafs > 0) {
            showRewardDialog(0, GameApplication.get().user.harvestRewardLeafs, new Runnable() {
                @Override
                public void run() {
                    GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
                }
            });
        } else {
            showRewardDialog(GameApplication.get().user.harvestRewardCoins, 0, new Runnable() {
                @Override
                public void run() {
                    // Only the coin path also refreshes the neighbour footer after returning.
                    GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
                    GameApplication.get().gameScreen.helpNeighborsFooter.refreshNeighbors();
                }
            });
        }
    }

    /**
     * Both reward paths end here: the dialog lists the rewards, and accepting flies them to the
     * header, then after 1.5 seconds hides the dialog and runs runnable.
     */
    private void showRewardDialog(final int coins, final long leafs, final Runnable runnable) {
        showDialog(new CustomOkDialog() {
            private IconLabel dialogCoinsLabel;
            private IconLabel dialogLeafsLabel;
            private PlayBonusPanel playBonusPanel;
            // Guards onAccept so repeated taps start the flights and the delayed close only once.
            boolean activated = false;

            @Override
            protected void initComponents() {
                // With neither coins nor leafs positive, only the already-harvested message is
                // shown and no bonus panel is created.
                if (coins > 0 || leafs > 0) {
                    rootTable.add(GameApplication.get().createLabel(TranslateWord.YOUR_REWARD.translate(), GameApplication.get().normalFont)).padBottom(GameApplication.get().pad);
                    // Colours the title through the last added cell, since this createLabel call
                    // takes no colour.
                    rootTable.getCells().peek().getActor().setColor(GameConfig.DIALOG_TEXT_COLOR);
                    rootTable.row();
                    Table table = new Table();
                    if (coins > 0) {
                        table.add(dialogCoinsLabel = new IconLabel(GameApplication.get().coin) {
                            @Override
                            protected long getValue() {
                                return coins;
                            }

                            @Override
                            protected Label createLabel() {
                                return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                            }
                        });
                        dialogCoinsLabel.setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }
                    if (leafs > 0) {
                        table.add(dialogLeafsLabel = new IconLabel(GameApplication.get().leaf) {
                            @Override
                            protected long getValue() {
                                return leafs;
                            }

                            @Override
                            protected Label createLabel() {
                                return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                            }
                        });
                        dialogLeafsLabel.setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }
                    rootTable.add(table).row();

                    // playBonusPanel exists only for a type above 0 and a reward. onAccept reads
                    // it only when it exists, for a ruby or coin bonus.
                    if (GameApplication.get().user.playBonusType > 0)
                        rootTable.add(playBonusPanel = new PlayBonusPanel()).padTop(GameApplication.get().pad);
                } else {
                    final Label label = GameApplication.get().createLabel(TranslateWord.SOMEONE_ALREADY_HARVESTED_THIS_FIELD.translate(), GameApplication.get().smallFont);
                    label.setColor(GameConfig.DIALOG_TEXT_COLOR);
                    label.setWrap(true);
                    label.setAlignment(Align.center);
                    rootTable.add(label).fill().expandX();
                }

                rootTable.row();
            }

            @Override
            protected void onAccept() {
                if (!activated) {
                    activated = true;
                    // dialogLeafsLabel and dialogCoinsLabel are created in initComponents under
                    // the same positive-value tests used here, and each amount flies from its
                    // dialog icon to the matching header icon.
                    if (leafs > 0) {
                        HarvestScreen.this.flyImage(GameApplication.get().leaf,
                                dialogLeafsLabel.getImagePosition(),
                                HarvestScreen.this.header.getLeafPosition(),
                                dialogLeafsLabel.getImageSize(),
                                leafs, GameApplication.get().pickLeaves);
                    }
                    if (coins > 0) {
                        HarvestScreen.this.flyImage(GameApplication.get().coin,
                                dialogCoinsLabel.getImagePosition(),
                                HarvestScreen.this.header.getCoinPosition(),
                                dialogCoinsLabel.getImageSize(), coins);
                    }
                    if (playBonusPanel != null && GameApplication.get().user.playBonusType == User.PLAY_BONUS_RUBIES) {
                        HarvestScreen.this.flyImage(GameApplication.get().ruby,
                                playBonusPanel.getIconPosition(),
                                HarvestScreen.this.header.getRubyPosition(),
                                playBonusPanel.getIconSize(),
                                GameApplication.get().user.playBonusValue, null);
                    } else if (playBonusPanel != null && GameApplication.get().user.playBonusType == User.PLAY_BONUS_COINS) {
                        HarvestScreen.this.flyImage(GameApplication.get().coin,
                                playBonusPanel.getIconPosition(),
                                HarvestScreen.this.header.getCoinPosition(),
                                playBonusPanel.getIconSize(),
                                GameApplication.get().user.playBonusValue, null);
                    }

                    // The delay gives the flights time to play before the dialog closes and
                    // runnable switches screens.
                    HarvestScreen.this.addAction(sequence(delay(1.5f), run(new Runnable() {
                        @Override
                        public void run() {
                            HarvestScreen.this.hideCurrentDialog();
                            runnable.run();
                        }
                    })));
                }
            }
        });
    }

    private void createGemsGrid() {
        // Overrides three GemsGrid hooks that share this screen's plant, count, layers and stars
        // through the enclosing instance.
        gemsGrid = new GemsGrid(GRID_COLS, GRID_ROWS, cellSize) {
            @Override
            protected void countGem(final Gem gem) {
                // Only gems of the harvested plant are counted; other types are ignored here.
                if (gem.type == plant) {
                    count++;

                    // Equality means only the gem that brings count to maxCount finishes the
                    // round; any later call exceeds it and never triggers again.
                    final boolean isTheFinalGem = count == maxCount;

                    if (isTheFinalGem) {
                        // Input stops and the grid is marked finished at once, but gameCompleted
                        // waits until this gem's flight ends.
                        gemsGrid.setTouchable(Touchable.disabled);
                        gemsGrid.setGameFinished(true);
                    }

                    GameApplication.get().playSound(GameApplication.get().gemCollect);

                    final TextureRegion plantTexture = GameApplication.get().getPlantTexture(gem.type);
                    final Image plantImage = new Image(plantTexture);

                    plantFlyLayer.addActor(plantImage);

                    // Gem coordinates are local to the grid and the icon's are local to its
                    // background table, so both are converted to stage coordinates, which
                    // plantFlyLayer matches because it spans the screen from 0,0.
                    sourcePos.set(gem.getX(), gem.getY());
                    gemsGrid.localToStageCoordinates(sourcePos);

                    targetPos.set(plantIcon.getX(), plantIcon.getY());
                    plantBgTable.localToStageCoordinates(targetPos);

                    plantImage.setBounds(sourcePos.x, sourcePos.y, gem.getWidth(), gem.getHeight());
                    // The image moves and resizes to the icon together; the counter updates only
                    // on landing, so the label lags the matches by the flight time, and then the
                    // image removes itself.
                    plantImage.addAction(sequence(
                            parallel(
                                    moveTo(targetPos.x, targetPos.y, GameConfig.GEMS_FLY_TIME, GameConfig.GEMS_FLY_INTERPOLATION),
                                    sizeTo(plantIcon.getWidth(), plantIcon.getHeight(), GameConfig.GEMS_FLY_TIME)
                            ),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    updateCounterLabel();
                                    if (isTheFinalGem) {
                                        gameCompleted();
                                    }
                                }
                            }),
                            Actions.removeActor()));
                }
            }

            @Override
            protected void bonusIncreased() {
                super.bonusIncreased();
                final TextureRegion bonusTex;
                // Bonus 2 shows great, 3 perfect, and any other value, such as 1, good.
                switch (gemsGrid.getBonus()) {
                    case 2:
                        bonusTex = GameApplication.get().great;
                        break;
                    case 3:
                        bonusTex = GameApplication.get().perfect;
                        break;
                    default:
                        bonusTex = GameApplication.get().good;
                        break;
                }
                final Image bonusImage = new Image(bonusTex);
                // Half the screen wide with the region's aspect ratio kept, e.g. width 720 and a
                // 400x100 region give 360x90.
                bonusImage.setSize(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getWidth() / 2f * bonusTex.getRegionHeight() / bonusTex.getRegionWidth());
                bonusImage.setOrigin(bonusImage.getWidth() / 2, bonusImage.getHeight() / 2);
                // Same vertical centre as the particle emitter set in the constructor.
                final float centerY = GameApplication.get().pad * 1.5f + cellSize * GRID_ROWS / 2;
                bonusImage.setPosition(Gdx.graphics.getWidth() / 2f - bonusImage.getWidth() / 2, centerY - bonusImage.getHeight() / 2);
                bonusImage.setScale(.1f);
                bonusImage.setColor(1, 1, 1, .1f);
                effectsLayer.addActor(bonusImage);
                // Over the first second it grows from 0.1 to full scale and opacity, over the next
                // it shrinks and fades back, while it rises to the screen top across both seconds;
                // then it is removed.
                bonusImage.addAction(
                        sequence(
                                parallel(
                                        sequence(alpha(1, 1), alpha(.1f, 1)),
                                        sequence(scaleTo(1, 1, 1), scaleTo(.1f, .1f, 1)),
                                        moveTo(bonusImage.getX(), Gdx.graphics.getHeight(), 2)
                                ),
                                Actions.removeActor()));
                // Restarts the shared particle effect, which draw then plays until complete,
                // scaled by screen width / 768, e.g. 2 at width 1536.
                GameApplication.get().harvestParticle.reset();
                GameApplication.get().harvestParticle.scaleEffect(Gdx.graphics.getWidth() / 768f);

                // The range check keeps the star index within 0..2 for a bonus of zero or above
                // three.
                if (gemsGrid.getBonus() > 0 && gemsGrid.getBonus() <= stars.length) {
                    stars[gemsGrid.getBonus() - 1].addAction(sequence(
                            scaleTo(1.4f, 1.4f, .3f),
                            scaleTo(1.0f, 1.0f, .3f)));

                }
            }

            @Override
            protected void noMoveDetected() {
                // After the error dialog the board is reloaded from the same gemsArray.
                showErrorDialog(TranslateWord.NO_MOVE_DETECTED.translate(), new Runnable() {
                    @Override
                    public void run() {
                        initGems();
                    }
                });
            }
        };
        gemsGrid.setPosition(gridPad, gridPad);

        // Background cells are laid on the same cellSize lattice as the grid, one for each of the
        // 49 cells, and added before the grid so they draw beneath the gems.
        for (int c = 0; c < GRID_COLS; c++)
            for (int r = 0; r < GRID_ROWS; r++) {
                final Image bgImage = new Image(GameApplication.get().gemBg);
                bgImage.setBounds(c * cellSize + gridPad, r * cellSize + gridPad, cellSize, cellSize);
                addActor(bgImage);
            }
        addActor(gemsGrid);
    }

    @Override
    protected void addBackground() {
        addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background1));
    }
}
