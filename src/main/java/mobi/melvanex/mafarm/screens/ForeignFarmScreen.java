/*
 * Displays another player's farm by reusing the game screen's tile maps, map wrapper and both
 * cameras, filling the buildings layer from user.foreignBuildings. setUserInfo stores the name and
 * map number, and refreshState then calls updateInfo, which selects the map group, rebuilds the
 * mapObjects grid, places the buildings and adds a point light for each garbage building. Each
 * frame draws the background map first and then the main map. The main map's renderer runs the
 * light pass when it reaches the "select" layer and draws plant banners right after the buildings
 * layer. Panning and pinch zoom move the shared camera within fixed bounds and keep the background
 * camera in step.
 */
package mobi.melvanex.mafarm.screens;

import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.IsometricTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.List;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PlantBanner;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.util.MapWrapper;
import mobi.melvanex.mafarm.util.MapWrapperWithLand;

public class ForeignFarmScreen extends BaseScreen {
	public Label headerLabel;
	// tmp collections
	private final List<PlantBanner> plantsBanners = new ArrayList<PlantBanner>();
	/**
	 * Filled by initPointLights, and each of these lights is removed from the ray handler on that
	 * method's next call.
	 */
	private final List<Light> lights = new ArrayList<Light>();

	// views
	private final TiledMap map;

	private final TiledMap bgMap;
	private final MapWrapperWithLand mapWrapper;
	/**
	 * Horizontal shift added to the background camera's position so the scaled background map
	 * lines up under the main map.
	 */
	private final float xOffset;
	private final float yOffset;
	private final IsometricTiledMapRenderer mapRenderer;
	private final IsometricTiledMapRenderer bgMapRenderer;
	/**
	 * Together with cameraMinY and cameraMaxY, this bounds the camera position in translateCamera,
	 * where the lower X bound is 0.
	 */
	private final float cameraMaxX;
	private final float cameraMinY;
	private final float cameraMaxY;


	// shared objects between here and mainscreen
	private final OrthographicCamera camera;
	private final OrthographicCamera bgMapCamera;
	/**
	 * Zoom at the start of the current pinch. It is updated on touchUp and on refresh, and it also
	 * scales the pan distance.
	 */
	private float currentZoom;
	/**
	 * The zoom limits are the GameConfig multipliers applied to this value, which is the camera
	 * zoom when the screen is built.
	 */
	private final float initialZoom;
	private int mapNumber;

	// data
	private String username;
	/**
	 * Indexed [x][y] with size mapWidth by mapHeight, so building coordinates must lie inside the
	 * map.
	 */
	private Building[][] mapObjects;

	// lighting
	private final World world;
	private final RayHandler rayHandler;

	public ForeignFarmScreen() {
		final float w = Gdx.graphics.getWidth();
		final float h = Gdx.graphics.getHeight();

		map = GameApplication.get().gameScreen.map;
		bgMap = GameApplication.get().gameScreen.bgMap;
		mapWrapper = GameApplication.get().gameScreen.mapWrapper;

		MapWrapper bgMapWrapper = new MapWrapper(bgMap);

		// Example: with tileWidth 64, bgMapScale 2, background width 20 and mapHeight 16, the
		// offset is 64 * 2 * (20 - 8) / 2 = 768.
		xOffset = mapWrapper.tileWidth * GameScreen.bgMapScale * (bgMapWrapper.mapWidth - mapWrapper.mapHeight / GameScreen.bgMapScale) / 2f;
		yOffset = 0;

		// Creates the grid here so the renderer never reads a null mapObjects before the first
		// updateInfo.
		recreateMapObjects();

		mapRenderer = new IsometricTiledMapRenderer(map) {
			@Override
			public void renderTileLayer(TiledMapTileLayer layer) {
				// The batch is ended so the ray handler can draw its lights over the layers
				// already rendered, and it is then restarted for the remaining layers.
				if ("select".equals(layer.getName())) {
					batch.end();
					rayHandler.setCombinedMatrix(camera);
					rayHandler.updateAndRender();
					batch.begin();
				} else if ("buildings".equals(layer.getName())) {
					// Sets a tile for every grid cell that holds a building and creates missing
					// cells; cells whose entry is null are left untouched here.
					for (int x = 0; x < mapObjects.length; x++) {
						for (int y = 0; y < mapObjects[x].length; y++) {
							TiledMapTileLayer.Cell cell = layer.getCell(x, y);
							if (cell == null) {
								cell = new TiledMapTileLayer.Cell();
								layer.setCell(x, y, cell);
							}
							Building building = mapObjects[x][y];

							if (building != null) {
								cell.setTile(mapWrapper.getBuildingTile(building.type));
							}
						}
					}
					super.renderTileLayer(layer);
					// Drawing the banners at this point puts them above the buildings but below
					// any later layers.
					drawPlantsBanners(getBatch());
				} else {
					super.renderTileLayer(layer);
				}

			}
		};
		bgMapRenderer = new IsometricTiledMapRenderer(bgMap, GameScreen.bgMapScale);

		// Example: with a 10 by 8 map and tileWidth 64, the result is 8 * 64 + 2 * 64 / 2 = 576.
		cameraMaxX = Math.min(mapWrapper.mapWidth, mapWrapper.mapHeight) * mapWrapper.tileWidth +
				Math.abs(mapWrapper.mapWidth - mapWrapper.mapHeight) * mapWrapper.tileWidth / 2f;
		// With mapHeight 8 and tileHeight 32, the vertical range runs from -7 * 32 / 2 = -112 to 9
		// * 32 / 2 = 144.
		cameraMinY = -(mapWrapper.mapHeight - 1) * mapWrapper.tileHeight / 2f;
		cameraMaxY = (mapWrapper.mapHeight + 1) * mapWrapper.tileHeight / 2f;

		camera = GameApplication.get().gameScreen.camera;
		bgMapCamera = GameApplication.get().gameScreen.bgMapCamera;

		currentZoom = camera.zoom;
		initialZoom = camera.zoom;

		Actor widget = new Actor();
		widget.setBounds(0, 0, w, h);
		rootTable.addActor(widget);

		widget.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				translateCamera(camera, deltaX, deltaY);
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {
				// The new zoom is the zoom at the gesture start times initialDistance / distance,
				// so fingers spreading to twice their distance halve the zoom. The result is
				// clamped between initialZoom times the minimum and maximum multipliers.
				camera.zoom = Math.max(initialZoom * GameConfig.MIN_CAMERA_ZOOM, Math.min(initialZoom * GameConfig.MAX_CAMERA_ZOOM, initialDistance / distance * currentZoom));
				bgMapCamera.zoom = camera.zoom;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Saves the reached zoom so the next pinch starts from it.
				currentZoom = camera.zoom;
			}
		});

		rootTable.add(new TableWithBackground(GameApplication.get().bgBox) {
			{
				setTouchable(Touchable.enabled);
				pad(GameApplication.get().pad);
				add(headerLabel = GameApplication.get().createLabel("", GameConfig.PANEL_HEADER_COLOR)).expandX();
			}
		}).width(w);
		rootTable.row();
		// The empty cell takes the extra height, which pushes the header panel to the top of the
		// screen.
		rootTable.add().expandY();

		// A zero-gravity world that exists only to host the ray handler's lights.
		world = new World(new Vector2(0, 0), false);
		rayHandler = new RayHandler(world);
		rayHandler.setShadows(false);
		rayHandler.setAmbientLight(1f, 1f, 1f, 1f);
		rayHandler.setBlurNum(3);
	}

	@Override
	public void dispose() {
		rayHandler.dispose();
		world.dispose();

		map.dispose();
		bgMap.dispose();

		mapRenderer.dispose();
		bgMapRenderer.dispose();
	}

	@Override
	public void draw() {
		bgMapCamera.update();
		bgMapRenderer.setView(bgMapCamera);
		bgMapRenderer.render();

		camera.update();
		mapRenderer.setView(camera);
		mapRenderer.render();

		super.draw();

		drawFps();
	}

	private void drawPlantsBanners(Batch batch) {
		List<Building> plants = GameApplication.get().user.getFieldsFromForeignBuildings();

		plantsBanners.clear();

		// Builds one banner per plant, in list order, so the banner at index i belongs to
		// plants[i].
		while (plantsBanners.size() < plants.size()) {
			Building building = plants.get(plantsBanners.size());
			plantsBanners.add(new PlantBanner(building, mapWrapper.tileWidth));
		}

		float halfTileWidth = mapWrapper.tileWidth / 2f;

		PlantBanner banner;
		for (int i = 0; i < plantsBanners.size(); i++) {
			banner = plantsBanners.get(i);
			int x = banner.field.x;
			int y = banner.field.y;

			if (!mapWrapper.isLand(x, y)) continue;

			banner.act(Gdx.graphics.getDeltaTime());

			// Isometric projection to the tile centre; for example, x = 2, y = 1 and tileWidth 64
			// give dx = 3 * 32 + 32 = 128 and dy = (1 - 2) * 16 + 16 = 0.
			float dx = (x + y) * halfTileWidth + halfTileWidth;
			float dy = (y - x) * halfTileWidth / 2f + halfTileWidth / 2f;
			banner.setPosition(dx - banner.getWidth() / 2, dy - banner.getHeight() / 2);

			banner.draw(batch, 1);
		}
	}

	private void translateCamera(OrthographicCamera camera, float dx, float dy) {
		// The drag is scaled by the zoom so the map moves with the finger at the current zoom
		// level.
		camera.translate((-dx) * currentZoom, (-dy) * currentZoom, 0);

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

		// The background camera copies the clamped position plus the offsets.
		bgMapCamera.position.set(camera.position.x + xOffset, camera.position.y + yOffset, 0);
	}

	private void clearLights() {
		if (lights.size() > 0) {
			for (Light light : lights) {
				light.remove();
			}
			lights.clear();
		}
	}

	void initPointLights(List<Vector2> posList) {
		clearLights();

		for (int i = 0; i < posList.size(); i++) {
			float x = posList.get(i).x;
			float y = posList.get(i).y;

			// Each light has 16 rays, a radius of one tile width and sits at the tile centre; for
			// example, x = 2, y = 1, tileWidth 64 and tileHeight 32 give (64 + 32 + 32, 16 + 16 -
			// 32) = (128, 0).
			Light pointLight = new PointLight(rayHandler, 16,
					new Color(1, 1, 1, 0.7f), mapWrapper.tileWidth,
					x * mapWrapper.tileWidth / 2 + mapWrapper.tileWidth / 2 + y * mapWrapper.tileWidth / 2,
					y * mapWrapper.tileHeight / 2 + mapWrapper.tileHeight / 2 - x * mapWrapper.tileHeight / 2);

			lights.add(pointLight);
		}
	}

	private void updateInfo() {
		// The map group passed is mapNumber plus one.
		mapWrapper.setGroup(mapNumber + 1);
		mapWrapper.cleanBuildingsLayer();
		// A fresh grid drops the buildings that were placed on the previous refresh.
		recreateMapObjects();

		List<Vector2> lightingBuildingPos = new ArrayList<Vector2>();

		for (Building building : GameApplication.get().user.foreignBuildings) {
			// Garbage is kept even off land, and each one also gets a point light.
			if (mapWrapper.isLand(building.x, building.y) || building.type == Building.GARBAGE) {
				mapObjects[building.x][building.y] = building;
			}

			if (building.type == Building.GARBAGE) {
				lightingBuildingPos.add(new Vector2(building.x, building.y));
			}
		}

		initPointLights(lightingBuildingPos);

		// When username is null, the header keeps its previous text.
		if (username != null) {
			headerLabel.setText(username);
		}
	}

	private void recreateMapObjects() {
		mapObjects = new Building[mapWrapper.mapWidth][mapWrapper.mapHeight];
	}

	public void setUserInfo(String username, int mapNumber) {
		this.username = username;
		this.mapNumber = mapNumber;
	}

	@Override
	public boolean processBackButtonPressed() {
		// Asks the remote client to show its web view before the default back handling runs.
		GameApplication.get().remoteClient.showWebView();

		return super.processBackButtonPressed();
	}

	@Override
	protected void refreshState() {
		// Re-reads the zoom because the shared camera may have been zoomed while another screen
		// was showing.
		currentZoom = camera.zoom;
		updateInfo();
		super.refreshState();
	}
}
