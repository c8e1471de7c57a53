/*
 * Reads a Tiled map's tile size and its width and height in tiles from the map properties once, at
 * construction.
 */
package mobi.melvanex.mafarm.util;

import com.badlogic.gdx.maps.tiled.TiledMap;

public class MapWrapper {
    public TiledMap map;
    public float tileHeight;
    public float tileWidth;
    public int mapWidth;
    public int mapHeight;

    public MapWrapper(TiledMap map) {
        this.map = map;
        // Each property is read as an Integer and unboxed, so a missing key throws
        // NullPointerException here.
        tileHeight = map.getProperties().get("tileheight", Integer.class);
        tileWidth = map.getProperties().get("tilewidth", Integer.class);
        mapWidth = map.getProperties().get("width", Integer.class);
        mapHeight = map.getProperties().get("height", Integer.class);
    }
}
