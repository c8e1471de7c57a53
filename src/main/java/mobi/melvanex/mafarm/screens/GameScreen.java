/*
 * Runs the main farm view. It loads an isometric farm map and a larger background map, and keeps a
 * grid of the user's buildings in step with the user model. It draws the map with a selection or
 * drag highlight, box2dLights point lights over garbage cells, wandering animals, and banners
 * above the buildings. Gestures on a full-screen actor pan and zoom the camera, pick animals or
 * cells, and drag buildings; a tap either acts on a building at once or selects its cell and shows
 * a matching footer. Footers and dialogs call back into the screen, which sends remote requests
 * and refreshes labels, banners or state from their responses.
 */
package mobi.melvanex.mafarm.screens;

import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.IsometricTiledMapRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.BasePlantBanner;
import mobi.melvanex.mafarm.components.BuildingBanner;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.components.Header;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PlantBanner;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.components.dialogs.CatalogDialog;
import mobi.melvanex.mafarm.components.dialogs.CustomOkDialog;
import mobi.melvanex.mafarm.components.dialogs.VariantsDialog;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.Quest;
import mobi.melvanex.mafarm.model.SelectionPlant;
import mobi.melvanex.mafarm.model.SelectionVariant;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.screens.footers.DecorationFooter;
import mobi.melvanex.mafarm.screens.footers.EmptyCellFooter;
import mobi.melvanex.mafarm.screens.footers.EnergyBuyFooter;
import mobi.melvanex.mafarm.screens.footers.ExchangeFooter;
import mobi.melvanex.mafarm.screens.footers.FieldFooter;
import mobi.melvanex.mafarm.screens.footers.FlowerbedFooter;
import mobi.melvanex.mafarm.screens.footers.GoszakazFooter;
import mobi.melvanex.mafarm.screens.footers.GuildFooter;
import mobi.melvanex.mafarm.screens.footers.GuildSelectionFooter;
import mobi.melvanex.mafarm.screens.footers.HelpNeighborsFooter;
import mobi.melvanex.mafarm.screens.footers.HydroponicsFooter;
import mobi.melvanex.mafarm.screens.footers.LaborMarketFooter;
import mobi.melvanex.mafarm.screens.footers.QuestsFooter;
import mobi.melvanex.mafarm.screens.footers.ScarecrowFooter;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.MapWrapper;
import mobi.melvanex.mafarm.util.MapWrapperWithLand;
import mobi.melvanex.mafarm.util.NumberUtil;

public class GameScreen extends BaseScreen {

    /**
     * Padding read once from the application at construction; it is used as the video button's
     * right margin.
     */
    private final float pad = GameApplication.get().pad;

    /**
     * White tint with alpha 0.66, applied to every round menu button built below.
     */
    private static final Color MENU_BUTTONS_TINT = new Color(1f, 1f, 1f, 0.66f);
    /**
     * Unit scale for the background renderer, so background tiles are drawn four times their map
     * size in world units. xOffset is computed from it once in the constructor, so a later change
     * does not move that offset.
     */
    public static float bgMapScale = 4f;

    /**
     * Scratch vector reused by the touch-to-world conversions in resolveCellCoords and
     * getAnimalInCoordinates; its contents are only valid until the next conversion.
     */
    private final Vector3 unprojectVector = new Vector3();

    /**
     * Banners drawn over the buildings layer. updateBanners rebuilds the whole list, and
     * drawBanners positions each banner every frame from its cell.
     */
    private final List<BasePlantBanner> banners = new ArrayList<BasePlantBanner>();
    /**
     * Point lights currently attached to rayHandler, kept so clearLights can detach them before
     * the next rebuild.
     */
    private final List<Light> lights = new ArrayList<Light>();

    /**
     * Every animal that acts each frame. The order is boar, flamingo, tractor, rooster, which is
     * also the order in which taps are hit-tested.
     */
    private final List<Animal> animals = new ArrayList<Animal>();
    /**
     * Map group the animals were last scattered for. It starts at 0, so the first refreshMapGroup
     * call with a non-zero group re-scatters them.
     */
    private int animalsLastMapGroup;

    /**
     * Separate scratch vector for the isLand and isBuilding callbacks made by the animals, so
     * those checks never overwrite unprojectVector.
     */
    private final Vector3 vector = new Vector3();
    /**
     * Sentinel that getSelectedBuilding returns when nothing is selected or the selected cell is
     * empty, so callers can read its type without a null check.
     */
    private final Building emptyBuilding = new Building();

    TiledMap map;
    TiledMap bgMap;
    public MapWrapperWithLand mapWrapper;
    /**
     * Building grid indexed [x][y] over the main map size. setMapObject also writes the cell into
     * the building, which keeps the grid and each building's x and y in step.
     */
    private final Building[][] mapObjects;

    private final Animal boar;
    private final Animal tractor;
    private final Animal rooster;
    /**
     * Selected cell column and row. A value of -1 in either one means no selection, as
     * isCellSelected tests.
     */
    private int selectedMapCellX;
    private int selectedMapCellY;
    /**
     * Drag state. drag is set by a long press on a non-garbage building, dragScreenX/Y hold the
     * last finger position for edge scrolling, and dragX/dragY hold the cell the dragged building
     * occupies in the grid.
     */
    private boolean drag;
    private Building dragBuilding;
    private float dragScreenX;
    private float dragScreenY;
    private int dragX;
    private int dragY;

    /**
     * Fixed world offset between the main camera and the background camera, reapplied every time
     * the main camera moves.
     */
    private final float xOffset;
    private final float yOffset;
    private final IsometricTiledMapRenderer mapRenderer;
    private final IsometricTiledMapRenderer bgMapRenderer;
    /**
     * Pan limits for the camera centre in world units. x is bounded by 0 and cameraMaxX, y by
     * cameraMinY and cameraMaxY.
     */
    private final float cameraMaxX;
    private final float cameraMinY;
    private final float cameraMaxY;
    OrthographicCamera camera;
    /**
     * Zoom at the start of the current gesture. Pinch zoom scales from it and panning multiplies
     * screen deltas by it; touchUp and refreshState copy camera.zoom back into it.
     */
    private float currentZoom;
    /**
     * Zoom chosen at construction. The pinch limits are GameConfig multiples of it.
     */
    private final float initialZoom;
    OrthographicCamera bgMapCamera;
    /**
     * Inverse of the isometric projection. It turns world coordinates into a square grid where
     * each cell measures tileWidth on both axes.
     */
    private final Matrix4 invIsotransform;

    private final EmptyCellFooter emptyCellFooter;
    private final FieldFooter fieldFooter;
    private final ExchangeFooter exchangeFooter;
    private final EnergyBuyFooter buyEnergyFooter;
    private final Table flowerbedFooter;
    private final LaborMarketFooter laborMarketFooter;
    public HelpNeighborsFooter helpNeighborsFooter;
    private final ScarecrowFooter scarecrowFooter;
    private final HydroponicsFooter hydroponicsFooter;
    private final GuildSelectionFooter guildSelectionFooter;
    private final GuildFooter guildFooter;
    private final GoszakazFooter goszakazFooter;
    private final QuestsFooter questsFooter;
    private final DecorationFooter decorationFooter;
    /**
     * Footer currently shown, or null. showFooter and hideFooter keep at most one footer visible.
     */
    private Actor footer;

    public Header header;

    private PressButton forumButton;
    private PressButton tutorialButton;

    private final World world;
    private final RayHandler rayHandler;

    public GameScreen() {
        // Marks no cell as selected before any render or gesture reads the selection fields.
        resetSelection();

        float sw = Gdx.graphics.getWidth(); // screen width
        float sh = Gdx.graphics.getHeight(); // screen height

        map = new TmxMapLoader().load("maps/farm2.tmx");
        bgMap = new TmxMapLoader().load("maps/farmBg.tmx");

        mapWrapper = new MapWrapperWithLand(map);
        // Grid sized from the main map only. The background map's wrapper is used just for the
        // camera offset below.
        mapObjects = new Building[mapWrapper.mapWidth][mapWrapper.mapHeight];
        MapWrapper bgMapWrapper = new MapWrapper(bgMap);


        // Each animal is an anonymous subclass that routes its land and building checks back to
        // this screen's grid and supplies its own animation. The size argument is derived from the
        // tile width: half a tile for most animals, two thirds of a tile for the tractor.
        boar = new Animal(Animal.BOAR, mapWrapper.tileWidth / 2f) {
            @Override
            protected boolean isLand(float x, float y) {
                return GameScreen.this.isLand(x, y);
            }

            @Override
            protected boolean isBuilding(float x, float y) {
                return GameScreen.this.isBuilding(x, y);
            }

            @Override
            protected Animation<TextureRegion> getAnimation() {
                return GameApplication.get().boarWalk;
            }
        };
        animals.add(boar);
        animals.add(new Animal(Animal.FLAMINGO, mapWrapper.tileWidth / 2f) {

            @Override
            protected Animation<TextureRegion> getAnimation() {
                return GameApplication.get().flamingoWalk;
            }

            // Only the flamingo overrides the speed multiplier, with 0.0025.
            @Override
            protected float getSpeedDeltaMultiplier() {
                return 0.0025f;
            }

            @Override
            protected boolean isLand(float x, float y) {
                return GameScreen.this.isLand(x, y);
            }

            @Override
            protected boolean isBuilding(float x, float y) {
                return GameScreen.this.isBuilding(x, y);
            }
        });
        tractor = new Animal(Animal.TRACTOR, mapWrapper.tileWidth * 0.66f) {
            @Override
            protected boolean isLand(float x, float y) {
                return GameScreen.this.isLand(x, y);
            }

            @Override
            protected boolean isBuilding(float x, float y) {
                return GameScreen.this.isBuilding(x, y);
            }

            @Override
            protected Animation<TextureRegion> getAnimation() {
                return GameApplication.get().tractorMoving;
            }

            // Only the tractor inverts its sprite flip.
            @Override
            protected boolean invertFlip() {
                return true;
            }
        };
        animals.add(tractor);

        rooster = new Animal(Animal.ROOSTER, mapWrapper.tileWidth / 2f) {

            @Override
            protected Animation<TextureRegion> getAnimation() {
                return GameApplication.get().roosterWalk;
            }

            @Override
            protected boolean isLand(float x, float y) {
                return GameScreen.this.isLand(x, y);
            }

            @Override
            protected boolean isBuilding(float x, float y) {
                return GameScreen.this.isBuilding(x, y);
            }
        };
        animals.add(rooster);
        // Scatters the animals over land cells now, before any refreshMapGroup call has set a map
        // group.
        setupAnimalsCoordinates();

        // x offset of the background camera. Example with tileWidth 64, a background 20 tiles wide
        // and a main map 8 tiles high: 4 * 64 * (20 - 8 / 4) / 2 = 256 * 18 / 2 = 2304.
        xOffset = bgMapScale * mapWrapper.tileWidth * (bgMapWrapper.mapWidth - (float) mapWrapper.mapHeight / bgMapScale) / 2;
        yOffset = 0;

        // The map renderer is subclassed so two named layers get extra drawing; every other layer
        // renders normally.
        mapRenderer = new IsometricTiledMapRenderer(map) {
            @Override
            public void renderTileLayer(TiledMapTileLayer layer) {
                // On the select layer, one cell's tile is swapped for the drag tile or the
                // selected tile, the layer is drawn, and the original tile (possibly null) is put
                // back. The highlight therefore never stays in the map data. A missing cell is
                // created first so it can carry the highlight.
                if ("select".equals(layer.getName())) {
                    if (drag) {
                        TiledMapTileLayer.Cell cell = layer.getCell(dragX, dragY);
                        if (cell == null) {
                            cell = new TiledMapTileLayer.Cell();
                            layer.setCell(dragX, dragY, cell);
                        }
                        TiledMapTile tile = cell.getTile();
                        cell.setTile(mapWrapper.dragTile);
                        super.renderTileLayer(layer);
                        cell.setTile(tile);
                    } else if (isCellSelected()) {
                        TiledMapTileLayer.Cell cell = layer.getCell(selectedMapCellX, selectedMapCellY);
                        if (cell == null) {
                            cell = new TiledMapTileLayer.Cell();
                            layer.setCell(selectedMapCellX, selectedMapCellY, cell);
                        }
                        TiledMapTile tile = cell.getTile();
                        cell.setTile(mapWrapper.selectedTile);
                        super.renderTileLayer(layer);
                        cell.setTile(tile);
                    }
                    // refresh light render
                    batch.end();
                    // The batch was ended on the line above, so its sprites are flushed before
                    // box2dLights draws with its own state. The lights therefore cover the select
                    // layer and the layers drawn before it, and the batch is restarted for the
                    // layers that follow. Using the main camera's matrix keeps the lights in map
                    // world coordinates.
                    rayHandler.setCombinedMatrix(camera);
                    rayHandler.updateAndRender();
                    batch.begin();
                } else if ("buildings".equals(layer.getName())) {
                    // Once the clock passes the nearest field-ready time, the building tiles are
                    // rebuilt. A field that has become ready then switches to its ready tile
                    // without any server update, and the next ready time is recomputed.
                    if (System.currentTimeMillis() > GameApplication.get().user.nearestFieldReadyTime) {
                        updateBuildingsMapLayer();
                        GameApplication.get().user.updateNearestFieldReadyTime();
                    }
                    for (int i = 0; i < animals.size(); i++) {
                        Animal animal = animals.get(i);
                        // The tractor is drawn only while the user is in a guild and the rooster
                        // only while it is active. The boar and the flamingo are always drawn. They
                        // are drawn before the layer, so buildings cover them.
                        if (
                                animal.getType() == Animal.TRACTOR && GameApplication.get().user.isInGuild() ||
                                        animal.getType() == Animal.ROOSTER && GameApplication.get().user.isRoosterActive() ||
                                        animal.getType() == Animal.BOAR ||
                                        animal.getType() == Animal.FLAMINGO
                                ) {
                            animal.draw(batch);
                        }
                    }
                    // Banners are drawn right after the buildings layer with the renderer's own
                    // batch, so they appear above the buildings.
                    super.renderTileLayer(layer);
                    drawBanners(this.getBatch());
                } else {
                    super.renderTileLayer(layer);
                }
            }
        };
        // Background renderer drawing with unit scale bgMapScale.
        bgMapRenderer = new IsometricTiledMapRenderer(bgMap, bgMapScale);

        // Example with a 10 x 8 map and 64-px tiles: min(10, 8) * 64 + |10 - 8| * 64 / 2 = 512 +
        // 64 = 576.
        cameraMaxX = Math.min(mapWrapper.mapWidth, mapWrapper.mapHeight) * mapWrapper.tileWidth + Math.abs(mapWrapper.mapWidth - mapWrapper.mapHeight) * mapWrapper.tileWidth / 2f;
        // Example with 8 rows and tileHeight 32: cameraMinY = -7 * 32 / 2 = -112, and cameraMaxY =
        // 9 * 32 / 2 = 144.
        cameraMinY = -(mapWrapper.mapHeight - 1) * mapWrapper.tileHeight / 2f;
        cameraMaxY = (mapWrapper.mapHeight + 1) * mapWrapper.tileHeight / 2f;

        camera = new OrthographicCamera();
        // Zoom that makes the screen width span four tiles. With tileWidth 64 on a 1080-px wide
        // screen, zoom = 256 / 1080 ≈ 0.237, and 1080 * 0.237 ≈ 256 world units, which is 4 tiles.
        camera.zoom = mapWrapper.tileWidth * 4f / sw;
        camera.setToOrtho(false);
        currentZoom = camera.zoom;
        initialZoom = camera.zoom;
        // Starts centred horizontally on the map and half a tile above the world origin.
        camera.position.set(mapWrapper.tileWidth * mapWrapper.mapWidth / 2f, mapWrapper.tileHeight / 2f, 0);

        bgMapCamera = new OrthographicCamera();
        bgMapCamera.zoom = camera.zoom;
        bgMapCamera.setToOrtho(false);
        // The background camera copies the main camera's zoom and position, plus the fixed
        // offsets.
        bgMapCamera.position.set(camera.position.x + xOffset, camera.position.y + yOffset, 0);

        // Same scale and -45 degree rotation the libGDX isometric renderer uses. Only the inverse
        // is kept, for screen-to-cell conversion.
        Matrix4 isoTransform = new Matrix4();
        isoTransform.idt();
        isoTransform.scale((float) (Math.sqrt(2.0) / 2.0), (float) (Math.sqrt(2.0) / 4.0), 1.0f);
        isoTransform.rotate(0.0f, 0.0f, 1.0f, -45);
        invIsotransform = new Matrix4(isoTransform.inv());

        // Invisible actor the size of the screen that receives every map gesture.
        Actor touchArea = new Actor();
        touchArea.setBounds(0, 0, sw, sh);
        rootTable.addActor(touchArea);
        touchArea.addListener(new ActorGestureListener() {
            {
                // A long press fires after 0.6 s of holding, and that long press is what starts a
                // building drag.
                getGestureDetector().setLongPressSeconds(0.6f);
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // While dragging, panning moves the building instead of the camera. The finger
                // position is stored for edge scrolling in checkScreenScrollOnDrag.
                if (drag) {
                    dragScreenX = x;
                    dragScreenY = y;
                    refreshDragObject(x, y);
                } else {
                    translateCamera(camera, deltaX, deltaY);
                }
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                // Pinch zoom is relative to the zoom at gesture start. Spreading the fingers from
                // 100 to 200 px with currentZoom 0.4 gives 100 / 200 * 0.4 = 0.2, which is then
                // clamped to [initialZoom * MIN_CAMERA_ZOOM, initialZoom * MAX_CAMERA_ZOOM].
                camera.zoom = Math.max(initialZoom * GameConfig.MIN_CAMERA_ZOOM, Math.min(initialZoom * GameConfig.MAX_CAMERA_ZOOM, initialDistance / distance * currentZoom));
                bgMapCamera.zoom = camera.zoom;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Committing the zoom here makes the next gesture start from it. Ending a drag
                // sends the building's final cell to the server, with no response callback.
                currentZoom = camera.zoom;
                if (drag) {
                    drag = false;
                    GameApplication.get().remoteClient.dragBuilding(dragBuilding.id, dragX, dragY, null);
                }
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                Vector2 cellCoord = resolveCellCoords(x, y);
                Building obj = getMapObject(cellCoord);
                // Garbage cannot be dragged. Starting a drag clears the selection and
                // footer and drops the building's banner so it does not stay at the old cell.
                if (obj != null && obj.type != Building.GARBAGE) {
                    // The grid already holds the building at this cell, so dragX/dragY start equal
                    // to its position, and refreshDragObject moves it only once the finger reaches
                    // another cell.
                    dragBuilding = obj;
                    dragX = (int) cellCoord.x;
                    dragY = (int) cellCoord.y;
                    dragScreenX = x;
                    dragScreenY = y;
                    drag = true;
                    resetSelection();
                    hideFooter();
                    removePlantBanner(obj);
                }
                return super.longPress(actor, x, y);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Animals are hit-tested before cells, in list order, and every listed animal is
                // tested whether or not it is currently drawn. A tap on the tractor while the user
                // is not in a guild is consumed without showing a dialog.
                Animal tapAnimal = getAnimalInCoordinates(x, y);
                if (tapAnimal != null) {
                    if (tapAnimal.getType() == Animal.TRACTOR /*ГОСТРАКТОР*/) {
                        if (GameApplication.get().user.isInGuild()) {
                            showTractorDialog();
                        }
                    } else if (tapAnimal.getType() == Animal.ROOSTER) {
                        showRoosterDialog();
                    } else {
                        showAnimalDialog(tapAnimal);
                    }
                    return;
                }
                // The tap point is converted to a cell even when it lies outside the map;
                // getMapObject returns null there.
                final Vector2 cellCoord = resolveCellCoords(x, y);
                final Building obj = getMapObject(cellCoord);
                // Only a ready field, the flowerbed while rubies are available, and any garbage
                // act immediately on tap. Everything else goes to cell selection below.
                if (obj != null && ((obj.type == Building.FIELD && obj.isReady()) || (obj.type == Building.FLOWERBED && GameApplication.get().user.dailyRewardAvailable > 0) || obj.type == Building.GARBAGE)) {
                    switch (obj.type) {
                        case Building.FIELD:
                            if (obj.isReady()) {
                                if (GameApplication.get().user.energy > 0) {
                                    GameApplication.get().remoteClient.lockOneBuilding(obj.id, new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            if (packet.isSuccess()) {
                                                // On a successful lock, the harvest deadline is set
                                                // to now plus the dictionary's limit before the
                                                // harvest screen opens.
                                                GameApplication.get().user.harvestEndTime = System.currentTimeMillis() + GameApplication.get().user.dictionary.harvestLimitDeltaTime;
                                                GameApplication.get().harvestScreen.setData(obj.plant, obj.id, packet.plantsToCollect);
                                                GameApplication.get().setCurrentScreen(GameApplication.get().harvestScreen);
                                                // Clearing the selection first means selectMapCell
                                                // cannot toggle this cell off, so the field comes
                                                // back selected with its footer.
                                                resetSelection();
                                                selectMapCell((int) cellCoord.x, (int) cellCoord.y);
                                            } else {
                                                // A failed lock shows the already-locked error, and
                                                // closing it runs refreshState.
                                                showAlreadyLockedDialog();
                                            }
                                        }
                                    });
                                } else {
                                    showNotEnoughEnergyDialog();
                                }
                            }
                            break;
                        case Building.FLOWERBED:
                            if (GameApplication.get().user.dailyRewardAvailable > 0) {
                                // The ruby icon flies from the tap point to the header ruby
                                // counter with the available amount. The collect request goes out
                                // 1.5 s later through an action on this screen. Its response marks
                                // the ruby label delayed and rebuilds the banners, so the
                                // flowerbed banner follows the new reward count.
                                flyImage(GameApplication.get().ruby, new Vector2(x, y), header.getRubyPosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), GameApplication.get().user.dailyRewardAvailable);
                                GameScreen.this.addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameApplication.get().remoteClient.collectRubies(new NetworkCallback() {
                                            @Override
                                            public void response(NetworkPacket packet) {
                                                header.rubyLabel.setDelayed(true);
                                                updateBanners();
                                            }
                                        });
                                    }
                                })));
                                // Selection happens at once, before the request is sent. Tapping
                                // the flowerbed while it is already selected toggles the selection
                                // off.
                                selectMapCell((int) cellCoord.x, (int) cellCoord.y);
                            }
                            break;
                        case Building.GARBAGE:
                            // Garbage needs energy above zero. With energy, the garbage screen
                            // opens for this building and the selection and footer are cleared.
                            if (GameApplication.get().user.energy > 0) {
                                GameApplication.get().garbageScreen.setData(obj.id);
                                GameApplication.get().setCurrentScreen(GameApplication.get().garbageScreen);
                                resetSelection();
                                hideFooter();
                            } else {
                                showNotEnoughEnergyDialog();
                            }
                            break;
                    }
                } else {
                    // A tap selects only cells inside the map that are land or hold a building;
                    // anywhere else, the selection and footer are cleared.
                    if (insideMap(cellCoord.x, cellCoord.y) && (mapWrapper.isLand((int) cellCoord.x, (int) cellCoord.y) || obj != null)) {
                        selectMapCell((int) cellCoord.x, (int) cellCoord.y);
                    } else {
                        resetSelection();
                        hideFooter();
                    }
                }
            }
        });

        // Each footer is created once and added to the stage, then toggled by showFooter and
        // hideFooter. Most are anonymous subclasses whose hooks call back into this screen.
        emptyCellFooter = createEmptyCellFooter();
        addActor(emptyCellFooter);

        fieldFooter = createFieldFooter();
        addActor(fieldFooter);

        exchangeFooter = createExchangeFooter();
        addActor(exchangeFooter);

        buyEnergyFooter = createEnergyBuyFooter();
        addActor(buyEnergyFooter);

        flowerbedFooter = createFlowersFooter();
        addActor(flowerbedFooter);

        laborMarketFooter = createLaborMarketFooter();
        addActor(laborMarketFooter);

        helpNeighborsFooter = createHelpNeighborsFooter();
        addActor(helpNeighborsFooter);

        scarecrowFooter = createScarecrowFooter();
        addActor(scarecrowFooter);

        hydroponicsFooter = createHydroponicsFooter();
        addActor(hydroponicsFooter);

        guildSelectionFooter = createGuildSelectionFooter();
        addActor(guildSelectionFooter);

        guildFooter = createGuildFooter();
        addActor(guildFooter);

        goszakazFooter = new GoszakazFooter();
        addActor(goszakazFooter);

        // Quest rewards fly rubies to the header ruby label. Accepting a reward waits 1.5 s, and
        // the response refreshes the quests footer and the banners so the quest icons above the
        // building update.
        questsFooter = new QuestsFooter() {
            @Override
            protected void flyImage(TextureRegion image, Vector2 screenCoords, int value) {
                GameScreen.this.flyImage(image, screenCoords, header.rubyLabel.getImagePosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), value);
            }

            @Override
            protected void callAcceptReward(final int questId) {
                GameScreen.this.addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameApplication.get().remoteClient.acceptQuestReward(questId, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                header.rubyLabel.setDelayed(true);
                                questsFooter.refresh();
                                updateBanners();
                            }
                        });
                    }
                })));
            }

            @Override
            protected void showDeleteQuestDialog(Runnable onAccept) {
                // Quest deletion is routed through the screen's confirmation dialog.
                GameScreen.this.showConfirmationDialog(TranslateWord.REMOVE_TASK_QUESTION.translate(), onAccept);
            }
        };
        addActor(questsFooter);

        // Selling a decoration flies coins to the header coin counter, and the sell request goes
        // out 1.5 s later.
        decorationFooter = new DecorationFooter() {
            @Override
            protected void flyImage(TextureRegion image, Vector2 screenCoords, long value) {
                GameScreen.this.flyImage(image, screenCoords, header.getCoinPosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), value);
            }

            @Override
            protected void callSellBuilding(final int id) {
                GameScreen.this.addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameApplication.get().remoteClient.sellBuilding(id, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                header.coinLabel.setDelayed(true);
                                // The selection is cleared only if the decoration footer still
                                // shows this building when the response arrives. A different
                                // selection made during the delay is left alone.
                                if (footer == decorationFooter && decorationFooter.getBuildingId() == id) {
                                    resetSelection();
                                    hideFooter();
                                }
                            }
                        });
                    }
                })));
            }
        };
        addActor(decorationFooter);

        // Layout from top to bottom: the header; a row with the forum, tutorial and settings
        // buttons spread by expanding cells; the video button on the right; then an expanding
        // empty cell that pushes everything up.
        rootTable.add(header = new Header());
        rootTable.row();
        rootTable.add(new Table() {
            {
                pad(GameApplication.get().pad);
                add(forumButton = new PressButton(
                        GameApplication.get().buttonRound,
                        GameApplication.get().buttonRoundTouched,
                        GameApplication.get().buttonRoundDisabled,
                        GameApplication.get().buttonRoundDisabledTouched
                ) {
                    {
                        refreshContent();
                    }

                    @Override
                    public void refreshContent() {
                        // Children are cleared before re-adding, so repeated refreshContent calls
                        // such as those from modelUpdated do not stack icons. New messages switch
                        // the icon and add an endless pulse up to 1.6x scale.
                        clearChildren();
                        final Image icon;
                        add(icon = new Image(GameApplication.get().user.hasNewMessages ? GameApplication.get().plus : GameApplication.get().home)).size(GameApplication.get().btnIconSize);
                        icon.setOrigin(GameApplication.get().btnIconSize / 2f, GameApplication.get().btnIconSize / 2f);
                        if (GameApplication.get().user.hasNewMessages) {
                            icon.addAction(
                                    Actions.repeat(
                                            -1,
                                            Actions.sequence(
                                                    Actions.scaleTo(1.6f, 1.6f, 0.3f, Interpolation.circle),
                                                    Actions.scaleTo(1f, 1f, 0.3f, Interpolation.circle))));
                        }
                    }

                    @Override
                    protected void onPress() {
                        // The forum web view opens after the selection and footer are cleared.
                        resetSelection();
                        hideFooter();
                        GameApplication.get().remoteClient.showWebView("http://forum.example");
                    }
                }.setSquare().tint(MENU_BUTTONS_TINT));
                add().expandX();
                add(tutorialButton = new PressButton(
                        GameApplication.get().buttonRound,
                        GameApplication.get().buttonRoundTouched,
                        GameApplication.get().buttonRoundDisabled,
                        GameApplication.get().buttonRoundDisabledTouched
                ) {
                    {
                        refreshContent();
                    }

                    @Override
                    public void refreshContent() {
                        clearChildren();
                        final Image icon;
                        add(icon = new Image(GameApplication.get().medal)).size(GameApplication.get().btnIconSize);
                        icon.setOrigin(GameApplication.get().btnIconSize / 2f, GameApplication.get().btnIconSize / 2f);
                        // The medal pulses while a tutorial reward is pending. Once no tutorial
                        // remains, it pulses while an achievement reward is pending.
                        if (GameApplication.get().user.hasTutorialReward() || (!GameApplication.get().user.hasTutorial() && GameApplication.get().user.hasAchievementReward)) {
                            icon.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.4f, Interpolation.circle), Actions.scaleTo(1f, 1f, 0.4f, Interpolation.circle))));
                        }
                    }

                    @Override
                    protected void onPress() {
                        // The same button opens the tutorial screen while a tutorial exists and
                        // the achievements screen after that.
                        if (GameApplication.get().user.hasTutorial()) {
                            GameApplication.get().setCurrentScreen(GameApplication.get().tutorialScreen);
                        } else {
                            GameApplication.get().setCurrentScreen(GameApplication.get().achievementsScreen);
                        }
                    }
                }.setSquare().tint(MENU_BUTTONS_TINT));
                add().expandX();
                add(new PressButton(
                        GameApplication.get().buttonRound,
                        GameApplication.get().buttonRoundTouched,
                        GameApplication.get().buttonRoundDisabled,
                        GameApplication.get().buttonRoundDisabledTouched
                ) {
                    {
                        add(new Image(GameApplication.get().settings)).size(GameApplication.get().btnIconSize);
                    }

                    @Override
                    protected void onPress() {
                        GameApplication.get().setCurrentScreen(GameApplication.get().settingsScreen);
                    }
                }.setSquare().tint(MENU_BUTTONS_TINT));
            }
        }).expandX().fillX();
        rootTable.row();
        rootTable.add(new PressButton(
                GameApplication.get().buttonRound,
                GameApplication.get().buttonRoundTouched,
                GameApplication.get().buttonRoundDisabled,
                GameApplication.get().buttonRoundDisabledTouched
        ) {
            {
                add(new Image(GameApplication.get().playRooster)).size(GameApplication.get().btnIconSize);
            }

            @Override
            protected void onPress() {
                // Asks the remote client to show a video, passing the Main_Menu key.
                GameApplication.get().remoteClient.showVideo("Main_Menu");
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                // Visibility is recomputed every frame. With the rooster ending 5 hours from now,
                // the difference is 18,000,000 ms, below the limit, so the button shows; an end
                // time already in the past gives a negative value and also shows it.
                setVisible((GameApplication.get().user.roosterEndTime - System.currentTimeMillis()) < 43200000L); // max 12h
            }

            @Override
            protected boolean isEnabled() {
                // The button can be pressed only while the user's video flag is set.
                return GameApplication.get().user.isVideoEnabled;
            }
        }.setSquare().tint(MENU_BUTTONS_TINT)).expandX().right().padRight(pad).row();
        rootTable.row();
        rootTable.add().expandY();

        // A zero-gravity box2d world exists only to host the RayHandler. Shadows are off, the
        // ambient light is full white and the blur uses three passes.
        world = new World(new Vector2(0, 0), false); // gravity
        rayHandler = new RayHandler(world);
        rayHandler.setShadows(false);
        rayHandler.setAmbientLight(1f, 1f, 1f, 1f);
        // The model sync that ends the constructor creates point lights, so it has to run after
        // rayHandler is built.
        rayHandler.setBlurNum(3);
        // initial update layers from model
        updateMapFromModel();
    }

    /**
     * Converts the touch point to world coordinates and returns the first animal whose area
     * contains it, or null.
     */
    private Animal getAnimalInCoordinates(float x, float y) {
        // Gesture coordinates grow upward, while Camera.unproject expects window coordinates that
        // grow downward, so y is flipped first.
        unprojectVector.set(x, Gdx.graphics.getHeight() - y, 0);
        camera.unproject(unprojectVector);
        for (int i = 0; i < animals.size(); i++) {
            Animal animal = animals.get(i);
            if (animal.isIntersectCoordinates(unprojectVector.x, unprojectVector.y)) {
                return animal;
            }
        }
        return null;
    }

    /**
     * Moves the dragged building to the cell under the given screen point only if that cell
     * differs from its current cell, is empty, lies inside the map and is land. Otherwise the
     * building stays where it is.
     */
    private void refreshDragObject(float x, float y) {
        Vector2 cellCoord = resolveCellCoords(x, y);
        if (
                (dragX != (int) cellCoord.x || dragY != (int) cellCoord.y)
                        && getMapObject(cellCoord) == null
                        && insideMap(cellCoord)
                        && mapWrapper.isLand((int) cellCoord.x, (int) cellCoord.y)
                ) {
            // setMapObject writes the new cell into the building itself, and that building is the
            // same object held in the user's building list. Rebuilding the layer therefore draws
            // it at the new cell; the server learns of the move only on touchUp.
            setMapObject(dragX, dragY, null);
            dragX = (int) cellCoord.x;
            dragY = (int) cellCoord.y;
            setMapObject(dragX, dragY, dragBuilding);
            updateBuildingsMapLayer();
        }
    }

    @Override
    public void dispose() {
        // Releases the lights and the world first, then both maps and their renderers.
        rayHandler.dispose();
        world.dispose();

        map.dispose();
        bgMap.dispose();
        mapRenderer.dispose();
        bgMapRenderer.dispose();
    }

    /**
     * Both error dialogs reload state through refreshState when closed.
     */
    private void showNotEnoughEnergyDialog() {
        showErrorDialog(TranslateWord.NOT_ENOUGH_ENERGY.translate(), new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    private void showAlreadyLockedDialog() {
        showErrorDialog(TranslateWord.SOMEONE_ALREADY_HARVESTING_THIS_FIELD.translate(), new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    private boolean insideMap(Vector2 cellCoord) {
        return insideMap(cellCoord.x, cellCoord.y);
    }

    /**
     * Bounds check on float cell coordinates. It rejects the -1 produced by flooring a negative
     * value, and the upper bounds are exclusive.
     */
    private boolean insideMap(float cellX, float cellY) {
        return cellX >= 0 && cellX < mapWrapper.mapWidth && cellY >= 0 && cellY < mapWrapper.mapHeight;
    }

    private Building getMapObject(Vector2 cellCoord) {
        return getMapObject((int) cellCoord.x, (int) cellCoord.y);
    }

    /**
     * Returns null for any cell outside the map instead of indexing past the array.
     */
    private Building getMapObject(int x, int y) {
        return insideMap(x, y) ? mapObjects[x][y] : null;
    }

    /**
     * Writes outside the map are ignored. A non-null building gets the cell copied into its x and
     * y.
     */
    private void setMapObject(int x, int y, Building obj) {
        if (insideMap(x, y)) {
            mapObjects[x][y] = obj;
            if (obj != null) {
                obj.x = x;
                obj.y = y;
            }
        }
    }

    /**
     * Rewrites the buildings layer tiles from the user's current building list, using each
     * building's own x and y rather than the grid.
     */
    private void updateBuildingsMapLayer() {
        TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("buildings");
        mapWrapper.initBuildingsLayerWithCells();
        List<Building> buildings = GameApplication.get().user.buildings;
        for (int i = 0; i < buildings.size(); i++) {
            Building building = buildings.get(i);
            TiledMapTileLayer.Cell cell = layer.getCell(building.x, building.y);
            if (cell != null) {
                User user = GameApplication.get().user;
                // Tile priority: a ready field uses the ready tile, hydroponics or the scarecrow
                // uses its active tile while that effect is on, and anything else uses the building's default
                // tile. Buildings whose cell is absent are skipped.
                cell.setTile(building.type == Building.FIELD && building.isReady()
                        ? mapWrapper.readyFieldTile
                        : (
                        building.type == Building.HYDROPONICS && user.isHydroponicsActive()
                                ? mapWrapper.activeHydroponicsTile
                                : (
                                building.type == Building.SCARECROW && user.isScarecrowActive()
                                        ? mapWrapper.activeScarecrowTile
                                        : mapWrapper.getBuildingTile(building.type)
                        )
                )
                );
            }
        }
    }

    private boolean isCellSelected() {
        return selectedMapCellX != -1 && selectedMapCellY != -1;
    }

    private void resetSelection() {
        selectedMapCellX = -1;
        selectedMapCellY = -1;
    }

    /**
     * Returns a new cell vector for a screen point: unproject to world coordinates, undo the
     * isometric projection, then floor each axis divided by tileWidth. Flooring instead of an int
     * cast keeps points just left of or below the map at -1 rather than 0, so they fail insideMap.
     */
    private Vector2 resolveCellCoords(float screenX, float screenY) {
        unprojectVector.set(screenX, Gdx.graphics.getHeight() - screenY, 0);
        camera.unproject(unprojectVector);
        toIsometricCoords(unprojectVector);
        return new Vector2(
                (float) Math.floor(unprojectVector.x / mapWrapper.tileWidth),
                (float) Math.floor(unprojectVector.y / mapWrapper.tileWidth)
        );
    }

    private void toIsometricCoords(Vector3 vector) {
        // A half-tile shift on each axis follows the inverse transform, before callers divide by
        // tileWidth. isLand and isBuilding use the same step as resolveCellCoords.
        vector.mul(invIsotransform);
        vector.add(mapWrapper.tileWidth / 2f, -mapWrapper.tileWidth / 2f, 0);
    }

    /**
     * Tapping the selected cell again clears the selection and the footer. Any other cell becomes
     * selected and the footer for its building is shown, or the empty-cell footer when the cell
     * holds no building.
     */
    private void selectMapCell(int cellX, int cellY) {
        if (selectedMapCellX == cellX && selectedMapCellY == cellY) {
            resetSelection();
            hideFooter();
        } else {
            selectedMapCellX = cellX;
            selectedMapCellY = cellY;

            Building selectedBuilding = getMapObject(cellX, cellY);
            if (selectedBuilding != null) {
                switch (selectedBuilding.type) {
                    // Each footer is refreshed before showFooter packs it, so its size matches the
                    // fresh content.
                    case Building.FIELD: {
                        fieldFooter.refresh();
                        showFooter(fieldFooter);
                        break;
                    }
                    case Building.LABOR_MARKET:
                        laborMarketFooter.refreshInfo();
                        showFooter(laborMarketFooter);
                        break;
                    case Building.EXCHANGE: {
                        exchangeFooter.refresh();
                        showFooter(exchangeFooter);
                        break;
                    }
                    case Building.WINDMILL: {
                        buyEnergyFooter.refresh();
                        showFooter(buyEnergyFooter);
                        break;
                    }
                    case Building.FLOWERBED: {
                        // The flowerbed footer is shown without a refresh call.
                        showFooter(flowerbedFooter);
                        break;
                    }
                    // Reached only through a tap that selects the help-neighbours building.
                    case Building.HELP_NEIGHBORS: {
                        // It shows no footer here. Its footer shows itself from onRefresh once
                        // the neighbours are loaded.
                        hideFooter();
                        helpNeighborsFooter.refreshNeighbors();
                        break;
                    }
                    case Building.SCARECROW: {
                        scarecrowFooter.refresh();
                        showFooter(scarecrowFooter);
                        break;
                    }
                    case Building.HYDROPONICS: {
                        hydroponicsFooter.refresh();
                        showFooter(hydroponicsFooter);
                        break;
                    }
                    case Building.GOSZAKAZ: {
                        goszakazFooter.refresh();
                        showFooter(goszakazFooter);
                        break;
                    }
                    case Building.GUILD_SELECTION: {
                        guildSelectionFooter.refresh();
                        showFooter(guildSelectionFooter);
                        break;
                    }
                    case Building.GUILD: {
                        guildFooter.refresh();
                        showFooter(guildFooter);
                        break;
                    }
                    case Building.QUESTS: {
                        questsFooter.refresh();
                        showFooter(questsFooter);
                        break;
                    }
                    // Building types without their own case show the decoration footer when the
                    // building is a decoration, supplied with its id and map tile image; otherwise
                    // the footer is hidden.
                    default:
                        if (selectedBuilding.isDecoration()) {
                            decorationFooter.setBuildingId(selectedBuilding.id);
                            decorationFooter.setTextureRegion(mapWrapper.getBuildingTile(selectedBuilding.type).getTextureRegion());
                            showFooter(decorationFooter);
                        } else {
                            hideFooter();
                        }
                        break;
                }
            } else {
                emptyCellFooter.refresh();
                showFooter(emptyCellFooter);
            }
        }
    }

    /**
     * Pans by the screen delta times the zoom at gesture start, negated so the map follows the
     * finger. The centre is then clamped to [0, cameraMaxX] and [cameraMinY, cameraMaxY]. Example:
     * deltaX 50 with currentZoom 0.2 moves the camera by -10 world units. The background camera is
     * repositioned from the clamped position.
     */
    private void translateCamera(OrthographicCamera camera, float deltaX, float deltaY) {
        camera.translate(-deltaX * currentZoom, -deltaY * currentZoom, 0);
        if (camera.position.x < 0) {
            camera.position.x = 0;
        } else if (camera.position.x > cameraMaxX) {
            camera.position.x = cameraMaxX;
        }
        if (camera.position.y < cameraMinY) {
            camera.position.y = cameraMinY;
        } else if (camera.position.y > cameraMaxY) {
            camera.position.y = cameraMaxY;
        }
        bgMapCamera.position.set(camera.position.x + xOffset, camera.position.y + yOffset, 0);
    }

    private Building getSelectedBuilding() {
        Building selectedMapObject = getMapObject(selectedMapCellX, selectedMapCellY);
        return selectedMapObject == null ? emptyBuilding : selectedMapObject;
    }

    /**
     * Banners are not added to the stage here, so each one is acted with the frame delta and drawn
     * by hand at its cell centre. Example with tileWidth 64 and cell (2, 3): x = (2 + 3) * 32 + 32
     * - w / 2 = 192 - w / 2, and y = (3 - 2) * 32 / 2 + 16 - h / 2 = 32 - h / 2.
     */
    private void drawBanners(Batch batch) {
        float tileWidth = mapWrapper.tileWidth;
        float x0 = tileWidth / 2;
        float y0 = tileWidth / 2;

        for (int i = 0; i < banners.size(); i++) {
            BasePlantBanner banner = banners.get(i);

            int bx = banner.x;
            int by = banner.y;

            banner.act(Gdx.graphics.getDeltaTime());

            float xPosition = (bx + by) * x0 + x0 - banner.getWidth() / 2f;
            float yPosition = (by - bx) * y0 / 2 + y0 / 2 - banner.getHeight() / 2f;
            banner.setPosition(xPosition, yPosition);
            banner.draw(batch, 1f);
        }
    }

    /**
     * Rebuilds every banner from the user model. The conditions are checked only when this runs,
     * so a clock banner whose free-use time passes later appears only on the next rebuild.
     */
    private void updateBanners() {
        final float tileWidth = mapWrapper.tileWidth;

        List<Building> fields = GameApplication.get().user.getFields();
        banners.clear();

        // One plant banner per field, placed at that field's cell.
        for (Building field : fields) {
            banners.add(new PlantBanner(field, mapWrapper.tileWidth));
        }

        Building selectionBuilding = GameApplication.get().user.getBuilding(Building.GUILD_SELECTION);
        // Plant banners appear over the GUILD_SELECTION and GOSZAKAZ buildings only while the
        // user's plant id for each is above zero.
        if (selectionBuilding != null && GameApplication.get().user.selectionPlant > 0) {
            banners.add(new BasePlantBanner(
                    selectionBuilding.x,
                    selectionBuilding.y,
                    GameApplication.get().user.selectionPlant,
                    mapWrapper.tileWidth
            ));
        }
        Building goszakazBuilding = GameApplication.get().user.getBuilding(Building.GOSZAKAZ);
        if (goszakazBuilding != null && GameApplication.get().user.guildGoszakazPlant > 0) {
            banners.add(new BasePlantBanner(
                    goszakazBuilding.x,
                    goszakazBuilding.y,
                    GameApplication.get().user.guildGoszakazPlant,
                    mapWrapper.tileWidth
            ));
        }

        Building dailyRewardBuilding = GameApplication.get().user.getBuilding(Building.FLOWERBED);
        if (dailyRewardBuilding != null && GameApplication.get().user.dailyRewardAvailable > 0) {
            banners.add(new BuildingBanner(
                    dailyRewardBuilding.x,
                    dailyRewardBuilding.y,
                    tileWidth
            ) {
                @Override
                protected void initContent(float size) {
                    add(new IconLabel(GameApplication.get().ruby) {
                        @Override
                        protected long getValue() {
                            return GameApplication.get().user.dailyRewardAvailable;
                        }

                        @Override
                        protected Label createLabel() {
                            return GameApplication.get().createLabel(formatValue(getValue()), GameApplication.get().mapFont);
                        }
                    });
                }
            });
        }

        Building labourMarketBuilding = GameApplication.get().user.getBuilding(Building.LABOR_MARKET);
        // The labor market gets a banner when help costs nothing or leaves are buffered. The
        // banner shows the leaf count when leaves are buffered, and otherwise a coin count of
        // zero.
        if (labourMarketBuilding != null && (GameApplication.get().user.helpPrice == 0 || GameApplication.get().user.bufferedLeafs != 0)) {
            banners.add(new BuildingBanner(
                    labourMarketBuilding.x,
                    labourMarketBuilding.y,
                    tileWidth
            ) {
                @Override
                protected void initContent(float size) {
                    if (GameApplication.get().user.bufferedLeafs != 0) {
                        add(new IconLabel(GameApplication.get().leaf) {
                            @Override
                            protected long getValue() {
                                return GameApplication.get().user.bufferedLeafs;
                            }

                            @Override
                            protected Label createLabel() {
                                return GameApplication.get().createLabel(formatValue(getValue()), GameApplication.get().mapFont);
                            }
                        });
                    } else if (GameApplication.get().user.helpPrice == 0) {
                        add(new IconLabel(GameApplication.get().coin) {
                            @Override
                            protected Label createLabel() {
                                return GameApplication.get().createLabel(formatValue(getValue()), GameApplication.get().mapFont);
                            }

                            @Override
                            protected long getValue() {
                                return 0;
                            }
                        });
                    }
                }
            });
        }

        Building hydroponicsBuilding = GameApplication.get().user.getBuilding(Building.HYDROPONICS);
        // Hydroponics and the scarecrow each get a clock icon once their next free-use time is no
        // longer in the future.
        if (hydroponicsBuilding != null && GameApplication.get().user.hydroponicsNextFreeUseTime <= System.currentTimeMillis()) {
            banners.add(new BuildingBanner(
                    hydroponicsBuilding.x,
                    hydroponicsBuilding.y,
                    tileWidth
            ) {
                @Override
                protected void initContent(float size) {
                    add(new Image(GameApplication.get().clock)).size(size / 5f);
                }
            });
        }
        Building scarecrowBuilding = GameApplication.get().user.getBuilding(Building.SCARECROW);
        if (scarecrowBuilding != null && GameApplication.get().user.scarecrowNextFreeUseTime <= System.currentTimeMillis()) {
            banners.add(new BuildingBanner(
                    scarecrowBuilding.x,
                    scarecrowBuilding.y,
                    tileWidth
            ) {
                @Override
                protected void initContent(float size) {
                    add(new Image(GameApplication.get().clock)).size(size / 5f);
                }
            });
        }
        Building questsBuilding = GameApplication.get().user.getBuilding(Building.QUESTS);
        // One icon per quest: a ruby for a completed quest, otherwise the quest's plant. A null or
        // empty quest list gives no banner.
        if (questsBuilding != null && GameApplication.get().user.quests != null && GameApplication.get().user.quests.size() > 0) {
            banners.add(new BuildingBanner(
                    questsBuilding.x,
                    questsBuilding.y,
                    tileWidth
            ) {
                @Override
                protected void initContent(float size) {
                    for (Quest quest : GameApplication.get().user.quests) {
                        add(new Image(
                                quest.isCompleted() ?
                                        GameApplication.get().ruby :
                                        GameApplication.get().getPlantTexture(quest.plant)
                        )).size(size / 5f);
                    }
                }
            });
        }
    }

    /**
     * Removes every banner on the building's cell. It is called at drag start, while the building
     * still has its old x and y; banners return at the new cell on the next updateBanners.
     */
    private void removePlantBanner(Building obj) {
        Iterator<BasePlantBanner> iterator = banners.iterator();
        while (iterator.hasNext()) {
            BasePlantBanner banner = iterator.next();
            if (banner.x == obj.x && banner.y == obj.y) {
                iterator.remove();
            }
        }
    }

    /**
     * The field footer reads the selection through getSelectedBuilding, so it gets the empty
     * sentinel rather than null.
     */
    private FieldFooter createFieldFooter() {
        return new FieldFooter() {
            @Override
            protected Building getSelectedBuilding() {
                return GameScreen.this.getSelectedBuilding();
            }
        };
    }

    /**
     * Coins fly to the header, and the exchange request goes out 1.5 s later. Its response marks
     * both the coin and ruby labels delayed.
     */
    private ExchangeFooter createExchangeFooter() {
        return new ExchangeFooter() {
            @Override
            protected void flyImage(TextureRegion image, Vector2 screenCoords, long value) {
                GameScreen.this.flyImage(image, screenCoords, header.getCoinPosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), value);
            }

            @Override
            protected void callExchangeRubies(final int rubies) {
                GameScreen.this.addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameApplication.get().remoteClient.exchangeRubies(rubies, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                header.coinLabel.setDelayed(true);
                                header.rubyLabel.setDelayed(true);
                            }
                        });
                    }
                })));
            }
        };
    }

    /**
     * Energy flies to the header energy counter. The purchase request is delayed by 1.5 s, and its
     * response clears the selection and the footer.
     */
    private EnergyBuyFooter createEnergyBuyFooter() {
        return new EnergyBuyFooter() {
            @Override
            protected void flyImage(TextureRegion image, Vector2 screenCoords, long value) {
                GameScreen.this.flyImage(image, screenCoords, header.getEnergyPosition(), new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), value);
            }

            @Override
            protected void callBuyEnergy(final int energy) {
                GameScreen.this.addAction(new SequenceAction(Actions.delay(1.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameApplication.get().remoteClient.buyEnergy(energy, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                header.energyLabel.setDelayed(true);
                                header.coinLabel.setDelayed(true);
                                resetSelection();
                                hideFooter();
                            }
                        });
                    }
                })));
            }

            // A harvest speed-up is sent at once, and its response reloads state.
            @Override
            protected void speedUpHarvest(int rubies) {
                GameApplication.get().remoteClient.speedUpHarvest(rubies, new NetworkCallback() {
                    @Override
                    public void response(NetworkPacket packet) {
                        GameScreen.this.refreshState();
                    }
                });
            }
        };
    }

    /**
     * The flowerbed footer's catalog request opens the planting catalog, whose choice is sent for
     * all fields.
     */
    private FlowerbedFooter createFlowersFooter() {
        return new FlowerbedFooter() {
            @Override
            protected void callCatalogDialog(List<SelectionPlant> models) {
                showPlantCatalogDialog(models);
            }
        };
    }

    /**
     * Leaves fly to the header leaf label, with one more asset argument passed to flyImage. The
     * banner hook rebuilds all banners, and a coin shortage shows a plain error dialog.
     */
    private LaborMarketFooter createLaborMarketFooter() {
        return new LaborMarketFooter() {
            @Override
            protected void flyImage(TextureRegion image, Vector2 screenCoords, long value) {
                GameScreen.this.flyImage(
                        image, screenCoords,
                        header.leafLabel.getImagePosition(),
                        new Vector2(GameApplication.get().iconSize, GameApplication.get().iconSize), value, GameApplication.get().pickLeaves
                );
            }

            @Override
            protected void refreshBanner() {
                updateBanners();
            }

            @Override
            protected void showNotEnoughCoinsDialog() {
                GameScreen.this.showErrorDialog(TranslateWord.NOT_ENOUGH_COINS.translate());
            }
        };
    }


    /**
     * Selecting the HELP_NEIGHBORS building only starts a neighbour refresh; this hook is where
     * its footer actually becomes visible.
     */
    private HelpNeighborsFooter createHelpNeighborsFooter() {
        return new HelpNeighborsFooter() {
            @Override
            protected void onRefresh() {
                GameScreen.this.showFooter(GameScreen.this.helpNeighborsFooter);
            }

            @Override
            protected void callNotEnoughEnergyDialog() {
                showNotEnoughEnergyDialog();
            }
        };
    }

    /**
     * Refreshing the scarecrow or hydroponics footer also rebuilds the banners, so the clock icon
     * follows the new free-use time.
     */
    private ScarecrowFooter createScarecrowFooter() {
        return new ScarecrowFooter() {
            @Override
            public void refresh() {
                super.refresh();
                updateBanners();
            }
        };
    }

    private HydroponicsFooter createHydroponicsFooter() {
        return new HydroponicsFooter() {
            @Override
            public void refresh() {
                super.refresh();
                updateBanners();
            }
        };
    }


    /**
     * Building previews come from the map tile for each type, falling back to a disabled frame
     * image when the wrapper has no tile for that type. The selected cell is exposed through the
     * two getters.
     */
    private EmptyCellFooter createEmptyCellFooter() {
        return new EmptyCellFooter() {
            @Override
            protected TextureRegion getTextureRegion(int buildingType) {
                TiledMapTile tile = mapWrapper.getBuildingTile(buildingType);
                return tile == null ? GameApplication.get().buttonFrameDisabled : tile.getTextureRegion();
            }

            @Override
            protected int getSelectedCellX() {
                return selectedMapCellX;
            }

            @Override
            protected int getSelectedCellY() {
                return selectedMapCellY;
            }


            @Override
            protected void showConfirmationDialog(String message, Runnable onAccept) {
                GameScreen.this.showConfirmationDialog(message, onAccept);
            }

            @Override
            protected void onBuyBuilding(int type) {
                // A purchase clears the selection and the footer before any hint is shown.
                resetSelection();
                hideFooter();
                // Extra hint shown when the player has exactly two fields at this point and the
                // purchase is a field. The text depends on whether an exchange office exists.
                if (GameApplication.get().user.getFields().size() == 2 && type == Building.FIELD) {
                    if (GameApplication.get().user.getBuilding(Building.EXCHANGE) == null) {
                        showAnimalDialog(boar, TranslateWord.BUILD_EXCHANGE_OFFICE.translate());
                    } else {
                        showAnimalDialog(boar, TranslateWord.BUILD_EXCHANGE_OFFICE_2.translate());
                    }
                }
            }
        };
    }

    /**
     * Catalog and variants requests open their dialogs. Launching asks for confirmation, then
     * sends the chosen plant and refreshes this footer on response.
     */
    private GuildSelectionFooter createGuildSelectionFooter() {
        return new GuildSelectionFooter() {
            @Override
            protected void callCatalogDialog(List<SelectionPlant> models) {
                showSelectionCatalogDialog(models);
            }

            @Override
            protected void callVariantsDialog(List<SelectionVariant> models) {
                showVariantsDialog(models);
            }

            @Override
            protected void callLaunchDialog(final int selectionPlant) {
                GameScreen.this.showConfirmationDialog(TranslateWord.START_SELECTION.translate() + "?", new Runnable() {
                    @Override
                    public void run() {
                        GameApplication.get().remoteClient.launchSelection(selectionPlant, new NetworkCallback() {
                            @Override
                            public void response(NetworkPacket packet) {
                                refresh();
                            }
                        });
                    }
                });
            }
        };
    }

    private GuildFooter createGuildFooter() {
        return new GuildFooter();
    }

    /**
     * Does nothing if this footer is already showing. Otherwise it hides the current footer, packs
     * the new one to its preferred size, pins it to the bottom-left and stretches it to the screen
     * width; the width is set after pack, so the packed height is kept.
     */
    private void showFooter(Table footer) {
        if (this.footer != footer) {
            hideFooter();
            footer.pack();
            footer.setPosition(0, 0);
            footer.setWidth(Gdx.graphics.getWidth());
            footer.setVisible(true);
            this.footer = footer;
        }
    }

    /**
     * Returns true only when a footer was actually hidden, and processBackButtonPressed passes
     * that result on.
     */
    private boolean hideFooter() {
        if (footer != null) {
            footer.setVisible(false);
            footer = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean processBackButtonPressed() {
        // The base screen handles the back press first. Only when it declines are the selection
        // and footer cleared, and the press counts as handled only if a footer was open.
        if (super.processBackButtonPressed()) {
            return true;
        }
        resetSelection();
        return hideFooter();
    }

    @Override
    public void draw() {
        // Draws the background first with its own camera, then the farm map over it, then the
        // stage UI and the FPS counter. Each camera is updated before its renderer takes the view.
        bgMapCamera.update();
        bgMapRenderer.setView(bgMapCamera);
        bgMapRenderer.render();

        camera.update();
        mapRenderer.setView(camera);
        mapRenderer.render();

        super.draw();
        drawFps();
    }

    /**
     * Empties every grid cell before the model is applied again.
     */
    private void cleanMapObjectsArray() {
        for (int i = 0; i < mapWrapper.mapWidth; i++) {
            for (int j = 0; j < mapWrapper.mapHeight; j++) {
                mapObjects[i][j] = null;
            }
        }
    }

    /**
     * Detaches each light from the ray handler and forgets it; with no lights, nothing happens.
     */
    void clearLights() {
        if (lights.size() > 0) {
            for (Light light : lights) {
                light.remove();
            }
            lights.clear();
        }
    }

    /**
     * Replaces all lights with one white point light per cell, with alpha 0.7, 16 rays and a reach
     * of one tile width. The y position uses the tile height: with tileWidth 64, tileHeight 32 and
     * cell (2, 3), x = 64 * 5 / 2 + 32 = 192 and y = 32 * 1 / 2 + 16 = 32.
     */
    void initPointLights(List<Vector2> coordinates) {
        clearLights();

        for (int i = 0; i < coordinates.size(); i++) {
            final float cellX = coordinates.get(i).x;
            final float cellY = coordinates.get(i).y;
            PointLight pointLight = new PointLight(
                    rayHandler,
                    16,
                    new Color(1, 1, 1, 0.7f),
                    mapWrapper.tileWidth,
                    mapWrapper.tileWidth * (cellX + cellY) / 2f + mapWrapper.tileWidth / 2f,
                    mapWrapper.tileHeight * (cellY - cellX) / 2f + mapWrapper.tileHeight / 2f
            );
            lights.add(pointLight);
        }
    }

    private void updateMapObjectsFromModel() {
        List<Vector2> lightCoordinates = new ArrayList<Vector2>();
        // The grid is cleared first so buildings removed from the model vanish. Lights are rebuilt
        // for every garbage building.
        cleanMapObjectsArray();
        for (Building building : GameApplication.get().user.buildings) {
            setMapObject(building.x, building.y, building);
            if (building.type == Building.GARBAGE) {
                lightCoordinates.add(new Vector2(building.x, building.y));
            }
        }
        updateBuildingsMapLayer();
        initPointLights(lightCoordinates);
    }

    /**
     * Full model sync: the grid, building tiles and lights first, then the banners.
     */
    private void updateMapFromModel() {
        updateMapObjectsFromModel();
        updateBanners();
    }

    /**
     * The guild catalog lists every plant up to PLANTS_COUNT, regardless of level.
     */
    private void showSelectionCatalogDialog(List<SelectionPlant> catalog) {
        showDialog(new CatalogDialog(catalog) {
            @Override
            protected void onAccept(int chosenPlant) {
                // The choice is applied only for guild selectors and above, when no selection plant
                // is set and a plant was chosen. The dialog closes either way.
                if (
                        GameApplication.get().user.guildRole >= GameConfig.GUILD_ROLE_SELECTOR &&
                                GameApplication.get().user.selectionPlant == 0 &&
                                chosenPlant != 0
                        ) {
                    guildSelectionFooter.setType(chosenPlant);
                    guildSelectionFooter.refresh();
                }
                GameScreen.this.hideCurrentDialog();
            }

            @Override
            protected String getLabelText() {
                return TranslateWord.HANDBOOK.translate();
            }

            @Override
            protected int getMaxPlantCount() {
                return GameConfig.PLANTS_COUNT;
            }
        });
    }

    /**
     * A chosen plant is sent for all fields and state is reloaded on response; a choice of 0 just
     * closes the dialog. The list is capped by level: at level 5 with PLANTS_COUNT 20, min(5, 20)
     * = 5 plants.
     */
    private void showPlantCatalogDialog(List<SelectionPlant> catalog) {
        showDialog(new CatalogDialog(catalog) {
            @Override
            protected void onAccept(int chosenPlant) {
                if (chosenPlant != 0) {
                    GameApplication.get().remoteClient.plantAllFields(chosenPlant, new NetworkCallback() {
                        @Override
                        public void response(NetworkPacket packet) {
                            GameScreen.this.refreshState();
                        }
                    });
                }
                GameScreen.this.hideCurrentDialog();
            }

            @Override
            protected String getLabelText() {
                return TranslateWord.CHOOSE_PLANT_TO_SEED.translate();
            }

            @Override
            protected int getMaxPlantCount() {
                return Math.min(GameApplication.get().user.level, GameConfig.PLANTS_COUNT);
            }
        });
    }

    /**
     * The selection plant is read when the dialog opens and reapplied to the footer once a variant
     * is accepted. A negative variant leaves the dialog open, and the dialog closes only when the
     * server answers.
     */
    private void showVariantsDialog(List<SelectionVariant> variants) {
        final int selectionPlant = GameApplication.get().user.selectionPlant;
        showDialog(new VariantsDialog(variants) {
            @Override
            protected void onAccept() {
                final int chosenVariant = getChosenVariant();
                if (chosenVariant >= 0) {
                    GameApplication.get().remoteClient.applySelectionVariant(chosenVariant, new NetworkCallback() {
                        @Override
                        public void response(NetworkPacket packet) {
                            guildSelectionFooter.setType(selectionPlant);
                            guildSelectionFooter.refresh();
                            GameScreen.this.hideCurrentDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the new level and, while the level does not exceed PLANTS_COUNT, the plant unlocked at
     * this level plus at most one building.
     */
    public void showLevelUpDialog() {
        showDialog(new CustomOkDialog() {
            @Override
            protected void initComponents() {
                rootTable.add(
                        GameApplication.get().createLabel(TranslateWord.NEW_LEVEL.translate())
                ).getActor().setColor(GameConfig.DIALOG_TEXT_COLOR);
                rootTable.row();
                rootTable.add(new IconLabel(GameApplication.get().star) {
                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.level;
                    }

                    @Override
                    protected Label createLabel() {
                        return GameApplication.get().createLabel("", GameApplication.get().boldFont);
                    }
                }).getActor().setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                rootTable.row();
                // show the plant and the first building unlocked at this level
                if (GameApplication.get().user.level <= GameConfig.PLANTS_COUNT) {
                    rootTable.add(GameApplication.get().createLabel(TranslateWord.AVAILABLE.translate())).getActor().setColor(GameConfig.DIALOG_TEXT_COLOR);
                    rootTable.row();
                    Table table = new Table();
                    table.add(new Image(GameApplication.get().getPlantTexture(GameApplication.get().user.level)));
                    // Iterates a copy of the unlock map. HashMap order is unspecified, so when
                    // several buildings unlock at this level, the one shown is the first key met
                    // that has a non-zero type and a map tile. The Integer from get is unboxed for
                    // the comparison, so values compare numerically.
                    Map<String, Integer> map = new HashMap<String, Integer>(GameApplication.get().user.availableBuildings);
                    for (String key : map.keySet()) {
                        if (map.get(key) == GameApplication.get().user.level) {
                            // Keys hold building types as decimal strings; a non-numeric key makes
                            // parseInt throw.
                            int buildingType = Integer.parseInt(key);
                            TiledMapTile tile = mapWrapper.getBuildingTile(buildingType);
                            if (buildingType != 0 && tile != null) {
                                TextureRegion region = tile.getTextureRegion();
                                // The building image is btnSize wide, with its height scaled by
                                // the region's aspect ratio: a 128 x 96 region at btnSize 80 gives
                                // 80 x 60.
                                table.add(new Image(region))
                                        .size(GameApplication.get().btnSize, GameApplication.get().btnSize * (float) region.getRegionHeight() / region.getRegionWidth())
                                        .expandY();
                                break;
                            }
                        }
                    }
                    rootTable.add(table);
                    rootTable.row();
                }
            }

            @Override
            protected void onAccept() {
                GameScreen.this.hideCurrentDialog();
            }
        });
    }

    /**
     * Shows one of the animal's random lines of text.
     */
    private void showAnimalDialog(Animal animal) {
        showAnimalDialog(animal, animal.getRandomText());
    }

    private void showAnimalDialog(final Animal animal, final String text) {
        showDialog(new CustomOkDialog() {
            @Override
            protected void initComponents() {
                // The image asks the animal for its current looping key frame each time it draws,
                // so the dialog shows the same frame as the map.
                rootTable.add(new DynamicTextureImage() {
                    @Override
                    protected TextureRegion getTexture() {
                        return animal.getAnimation().getKeyFrame(animal.getTime(), true);
                    }
                }).size(GameApplication.get().btnSize, animal.getHeight(GameApplication.get().btnSize)).row();
                // Wrapping is turned on for a label added with growX, so the text breaks inside
                // the full row width.
                Label label = GameApplication.get().createLabel(text, GameConfig.DIALOG_TEXT_COLOR);
                rootTable.add(label).growX().padTop(GameApplication.get().pad).row();
                label.setWrap(true);
                label.setAlignment(Align.center);
            }

            @Override
            protected void onAccept() {
                GameScreen.this.hideCurrentDialog();
            }
        });
    }

    private void showRoosterDialog() {
        showDialog(new CustomOkDialog() {
            @Override
            protected void initComponents() {
                rootTable.add(new DynamicTextureImage() {
                    @Override
                    protected TextureRegion getTexture() {
                        return rooster.getAnimation().getKeyFrame(rooster.getTime(), true);
                    }
                }).size(GameApplication.get().btnSize, rooster.getHeight(GameApplication.get().btnSize)).row();
                Label label = GameApplication.get().createLabel(TranslateWord.ROOSTER_TEXT.translate(), GameConfig.DIALOG_TEXT_COLOR);
                rootTable.add(label).growX().padTop(GameApplication.get().pad).row();
                label.setWrap(true);
                label.setAlignment(Align.center);

                // Counts down to roosterEndTime, recomputed from the clock on each read.
                rootTable.add(new TimeLabel(GameApplication.get().clock) {
                    {
                        setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                        return GameApplication.get().user.roosterEndTime - System.currentTimeMillis();
                    }
                }).padTop(GameApplication.get().pad).row();
            }

            @Override
            protected void onAccept() {
                GameScreen.this.hideCurrentDialog();
            }
        });
    }

    private void showTractorDialog() {
        showDialog(new CustomOkDialog() {
            @Override
            protected void initComponents() {
                rootTable.add(new DynamicTextureImage() {
                    @Override
                    protected TextureRegion getTexture() {
                        return GameApplication.get().tractorMoving.getKeyFrame(tractor.getTime(), true);
                    }
                }).size(GameApplication.get().btnSize, tractor.getHeight(GameApplication.get().btnSize));
                rootTable.row();
                // The percentage is formatted into a fixed string once, when the dialog is built.
                rootTable.add(GameApplication.get().createLabel(TranslateWord.INCREASE_HARVEST_FOR.translate() + " " + NumberUtil.FLOAT_FORMAT.format(GameApplication.get().user.tractorPercent) + "%", GameConfig.DIALOG_TEXT_COLOR));
                rootTable.row();

                // Only the guild owner sees the cashbox and the upgrade buttons.
                if (GameApplication.get().user.guildRole == GameConfig.GUILD_ROLE_OWNER) {
                    rootTable.add(new Table() {
                        {
                            add(GameApplication.get().createLabel(TranslateWord.IN_CASHBOX.translate() + ":", GameConfig.DIALOG_TEXT_COLOR)).padRight(GameApplication.get().pad);
                            add(new IconLabel(GameApplication.get().ruby) {
                                {
                                    setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                                }

                                @Override
                                protected long getValue() {
                                    return GameApplication.get().user.guildRubies;
                                }
                            });
                        }
                    }).padTop(GameApplication.get().pad);
                    rootTable.row();
                    rootTable.add(GameApplication.get().createLabel(TranslateWord.UPGRADE_TRACTOR.translate(), GameConfig.DIALOG_TEXT_COLOR)).padTop(GameApplication.get().pad2);
                    rootTable.row();
                    rootTable.add(new Table() {
                        {
                            add(new PressButton() {
                                {
                                    add(new IconLabel(GameApplication.get().ruby) {
                                        @Override
                                        protected long getValue() {
                                            return 100;
                                        }
                                    });
                                }

                                // Each upgrade button is enabled only while the guild cashbox
                                // holds at least its cost, 100 or 1000 rubies.
                                @Override
                                protected boolean isEnabled() {
                                    return GameApplication.get().user.guildRubies >= 100;
                                }

                                @Override
                                protected void onPress() {
                                    // The response closes the dialog and opens a fresh one, so the
                                    // cashbox and the percentage show their new values.
                                    GameApplication.get().remoteClient.upgradeTractor(100, new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            GameScreen.this.hideCurrentDialog();
                                            showTractorDialog();
                                        }
                                    });
                                }
                            }).padRight(GameApplication.get().pad2);
                            add(new PressButton() {
                                {
                                    add(new IconLabel(GameApplication.get().ruby) {
                                        @Override
                                        protected long getValue() {
                                            return 1000;
                                        }
                                    });
                                }

                                @Override
                                protected boolean isEnabled() {
                                    return GameApplication.get().user.guildRubies >= 1000;
                                }

                                @Override
                                protected void onPress() {
                                    GameApplication.get().remoteClient.upgradeTractor(1000, new NetworkCallback() {
                                        @Override
                                        public void response(NetworkPacket packet) {
                                            GameScreen.this.hideCurrentDialog();
                                            showTractorDialog();
                                        }
                                    });
                                }
                            }).padLeft(GameApplication.get().pad2);
                        }
                    }).padTop(GameApplication.get().pad2);
                    rootTable.row();
                }
            }

            @Override
            protected void onAccept() {
                GameScreen.this.hideCurrentDialog();
            }
        });
    }

    /**
     * Called when the user model changes. It rebuilds the grid, tiles, lights and banners, then
     * refreshes the forum and tutorial button icons.
     */
    @Override
    public void modelUpdated() {
        updateMapFromModel();

        forumButton.refreshContent();
        tutorialButton.refreshContent();
    }

    /**
     * Syncs the map group and commits the current zoom. It drops any selection other than a field
     * or HELP_NEIGHBORS, then requests the profile.
     */
    @Override
    protected void refreshState() {
        refreshMapGroup();
        currentZoom = camera.zoom;

        // Selection survives a refresh only for a field and the help-neighbours building. A field
        // also gets its footer refreshed once the profile arrives.
        if (!(getSelectedBuilding().type == Building.FIELD || getSelectedBuilding().type == Building.HELP_NEIGHBORS)) {
            resetSelection();
            hideFooter();
        }

        GameApplication.get().remoteClient.profile(new NetworkCallback() {
            @Override
            public void response(NetworkPacket networkPacket) {
                // When the server asks for an update, a confirmation offers the update address.
                // Otherwise a selected field's footer is refreshed with the new profile.
                if (networkPacket.isUpdateRequired()) {
                    showConfirmationDialog(TranslateWord.UPDATE_GAME.translate(), new Runnable() {
                        @Override
                        public void run() {
                            Gdx.net.openURI(GameConfig.GAME_UPDATE_URL);
                        }
                    });
                } else {
                    if (getSelectedBuilding().type == Building.FIELD) {
                        fieldFooter.refresh();
                    }
                }
                GameApplication.get().user.updateNearestFieldReadyTime();

                // With no buildings and nothing selected, the cell near the map centre is
                // selected, which opens the empty-cell footer. On a 20 x 20 map that is cell (9,
                // 10).
                if (GameApplication.get().user.buildings.isEmpty() && !isCellSelected()) {
                    selectMapCell(mapWrapper.mapWidth / 2 - 1, mapWrapper.mapHeight / 2);
                }
            }
        });
    }

    /**
     * The map group is mapNumber + 1. The animals are re-scattered only when the group changes,
     * using the land cells the wrapper reports for the new group.
     */
    private void refreshMapGroup() {
        mapWrapper.setGroup(GameApplication.get().user.mapNumber + 1);
        if (animalsLastMapGroup != mapWrapper.getGroup()) {
            setupAnimalsCoordinates();
            animalsLastMapGroup = mapWrapper.getGroup();
        }
    }

    /**
     * Each frame runs the stage actions, including the delayed request actions, then every animal,
     * then drag edge scrolling.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        for (int i = 0; i < animals.size(); i++) {
            animals.get(i).act(delta);
        }
        checkScreenScrollOnDrag();
    }

    /**
     * Example on a 1080-px wide screen: speed is 10.8 and the border is 1080 / 7 ≈ 154 px. A
     * finger at x 100 gives xDelta 10.8, which translateCamera turns into a camera move of -10.8 *
     * currentZoom, revealing more map on that side. The top border also excludes the header
     * height, and the vertical border reuses the width-based size.
     */
    private void checkScreenScrollOnDrag() {
        if (drag) {
            float speed = Gdx.graphics.getWidth() / 100f;
            float borderWidth = Gdx.graphics.getWidth() / 7f;
            float xDelta = dragScreenX < borderWidth ? speed : dragScreenX > Gdx.graphics.getWidth() - borderWidth ? -speed : 0;
            float yDelta = dragScreenY < borderWidth ? speed : dragScreenY > Gdx.graphics.getHeight() - borderWidth - header.getHeight() ? -speed : 0;
            translateCamera(camera, xDelta, yDelta);
            // The finger stays put while the map moves under it, so the dragged building is
            // resolved again against the new cell under the finger.
            refreshDragObject(dragScreenX, dragScreenY);
        }
    }

    /**
     * Places each animal at the centre of a random land cell, using the banner centre formula
     * without the size offset. Animals may share a cell, and an empty land list makes the index
     * lookup throw.
     */
    private void setupAnimalsCoordinates() {
        List<Vector2> allLand = mapWrapper.getAllLandCellsCoordinates();
        float tileWidth = mapWrapper.tileWidth;
        float x0 = tileWidth / 2;
        float y0 = tileWidth / 2;

        for (Animal animal : animals) {
            Vector2 coordinates = allLand.get((int) (Math.random() * allLand.size()));
            float bx = coordinates.x;
            float by = coordinates.y;

            float xPosition = (bx + by) * x0 + x0;
            float yPosition = (by - bx) * y0 / 2 + y0 / 2;
            animal.setPosition(xPosition, yPosition);
        }
    }

    /**
     * Callback from the animals. Their world position goes through the inverse isometric transform
     * straight to a cell, with no unproject, and the cell is checked against the wrapper's land
     * data.
     */
    private boolean isLand(float xPosition, float yPosition) {
        vector.set(xPosition, yPosition, 0);
        toIsometricCoords(vector);
        int mapCellX = (int) Math.floor(vector.x / mapWrapper.tileWidth);
        int mapCellY = (int) Math.floor(vector.y / mapWrapper.tileWidth);
        return mapWrapper.isLand(mapCellX, mapCellY);
    }

    /**
     * Same cell resolution as isLand, checked against the building grid. Off-map cells count as
     * free because getMapObject returns null there.
     */
    private boolean isBuilding(float xPosition, float yPosition) {
        vector.set(xPosition, yPosition, 0);
        toIsometricCoords(vector);
        int mapCellX = (int) Math.floor(vector.x / mapWrapper.tileWidth);
        int mapCellY = (int) Math.floor(vector.y / mapWrapper.tileWidth);
        return getMapObject(mapCellX, mapCellY) != null;
    }
}
