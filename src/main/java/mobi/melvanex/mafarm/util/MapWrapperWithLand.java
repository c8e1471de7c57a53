/*
 * Adds game layers on top of the map wrapper. A "config" tile layer serves as a palette of marker
 * tiles picked by cell position. Top-level layers named "group" plus a number are switched so only
 * one of them shows. A "buildings" tile layer is emptied or filled with blank cells. Building and
 * decoration tiles are looked up by id from a table built in the constructor. Land is read from
 * the hidden "land" layer of the current group, so the land queries need setGroup to have found a
 * group at least once.
 */
package mobi.melvanex.mafarm.util;

import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.config.GameConfig;

public class MapWrapperWithLand extends MapWrapper {
    /**
     * Stays 0 until setGroup finds a matching layer; an unknown group number leaves this field and
     * the visible layers unchanged.
     */
    private int group;
    public TiledMapTile selectedTile;
    public TiledMapTile dragTile;
    public TiledMapTile readyFieldTile;
    public TiledMapTile activeHydroponicsTile;
    public TiledMapTile activeScarecrowTile;

    private TiledMapTileLayer landLayer;

    /**
     * Building ids 1 to BUILDINGS_COUNT come from config row 1, and decoration ids start at
     * DECORATIONS_START_ID; if the two ranges overlap, decorations win because they are put
     * second.
     */
    private Map<Integer, TiledMapTile> buildingsTiles = new HashMap<Integer, TiledMapTile>();

    public MapWrapperWithLand(TiledMap map) {
        super(map);
        setGroup(1);

        // Row 0 of the config layer holds the selection and drag markers, and row 2 holds the
        // ready-field and active-state tiles.
        selectedTile = getConfigTile(0,0);
        dragTile = getConfigTile(1,0);

        for (int i = 0; i < GameConfig.BUILDINGS_COUNT; i++){
            // Building id i+1 maps to config cell (i,1), for example id 1 to (0,1), so ids are
            // 1-based while columns are 0-based.
            buildingsTiles.put(i+1, getConfigTile(i, 1));
        }
        for (int i = 0; i < GameConfig.DECORATIONS_COUNT; i++){
            int id = i + GameConfig.DECORATIONS_START_ID;
            buildingsTiles.put(id, getDecorationTile(id));
        }

        readyFieldTile = getConfigTile(0, 2);

        activeHydroponicsTile = getConfigTile(7,2);
        activeScarecrowTile = getConfigTile(8,2);
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group){
        MapGroupLayer groupLayer = getGroupLayer(group);
        if (groupLayer == null){
            return;
        }
        this.group = group;
        // Every group layer is hidden, not just the previous one, so afterwards only the chosen
        // group is visible among the top-level groups.
        for (MapLayer l : map.getLayers()) {
            if (l instanceof MapGroupLayer){
                l.setVisible(false);
            }
        }
        groupLayer.setVisible(true);

        // The land layer stays hidden because it only marks which cells count as land.
        landLayer = (TiledMapTileLayer)groupLayer.getLayers().get("land");
        landLayer.setVisible(false);
    }

    private MapGroupLayer getGroupLayer(int group){
        return (MapGroupLayer) map.getLayers().get("group" + group);
    }

    /**
     * Hides the config palette, shows the select and buildings layers, and gives every position of
     * the buildings layer a Cell with no tile, so a tile can then be set on any position directly.
     */
    public void initBuildingsLayerWithCells(){
        map.getLayers().get("config").setVisible(false);
        map.getLayers().get("select").setVisible(true);
        TiledMapTileLayer buildingsLayer = (TiledMapTileLayer) map.getLayers().get("buildings");
        buildingsLayer.setVisible(true);

        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                TiledMapTileLayer.Cell cell = buildingsLayer.getCell(x, y);
                if (cell == null){
                    cell = new TiledMapTileLayer.Cell();
                    buildingsLayer.setCell(x, y, cell);
                }
                // Existing cells are reused but emptied, so tiles from before are cleared as well.
                cell.setTile(null);
            }
        }
    }

    /**
     * The scan runs with x outer and y inner, so the list is ordered by x, then by y; it is empty
     * when the land layer has no cells.
     */
    public List<Vector2> getAllLandCellsCoordinates(){
        List<Vector2> cells = new ArrayList<Vector2>();
        for (int x = 0; x < mapWidth; x++){
            for (int y = 0; y < mapHeight; y++){
                if (isLand(x,y)){
                    cells.add(new Vector2(x,y));
                }
            }
        }
        return cells;
    }

    /**
     * Any cell present counts as land, whatever its tile; getCell returns null outside the layer
     * bounds, so those positions are not land.
     */
    public boolean isLand(int x, int y){
        TiledMapTileLayer.Cell cell = landLayer.getCell(x, y);
        return cell != null;
    }

    /**
     * Returns null for any id not put in the constructor.
     */
    public TiledMapTile getBuildingTile(int id){
        return buildingsTiles.get(id);
    }

    private TiledMapTile getConfigTile(int x, int y){
        // The config cell must exist, because getTile is called on whatever getCell returns.
        return ((TiledMapTileLayer) map.getLayers().get("config")).getCell(x, y).getTile();
    }

    private TiledMapTile getDecorationTile(int id){
        TiledMapTileSet tileSet = map.getTileSets().getTileSet("Decoration1");
        // Ids are offset from the tileset's first global id: DECORATIONS_START_ID maps to
        // firstgid, and the next id to firstgid+1. A missing firstgid property counts as 0.
        return tileSet.getTile(tileSet.getProperties().get("firstgid", 0, Integer.class) + id - GameConfig.DECORATIONS_START_ID);
    }

    /**
     * Unlike initBuildingsLayerWithCells, this keeps cells in place and only clears their tiles,
     * skips positions without a cell, and leaves layer visibility alone.
     */
    public void cleanBuildingsLayer(){
        for (int x = 0; x < mapWidth; x++){
            for (int y = 0; y < mapHeight; y++){
                TiledMapTileLayer.Cell cell = ((TiledMapTileLayer) map.getLayers().get("buildings")).getCell(x, y);
                if (cell != null){
                    cell.setTile(null);
                }
            }
        }
    }
}
