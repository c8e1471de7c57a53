/*
 * Holds fixed game constants (version number, camera zoom limits, item counts, tile size,
 * animation timings, UI colors), builds the in-app purchase SKU list, and generates sets of five
 * plants whose colors all differ. The static block fills skuList and skuDescriptionsMap together
 * through addSku, so both hold the same six entries in the same order. generateGemSet seeds a set
 * with a given plant and fills the rest from a caller-owned pool through getNextPlant.
 * getNextPlant maps each plant to a color through the GEM_COLORS table and removes each pick from
 * that pool.
 */
package mobi.melvanex.mafarm.config;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameConfig {

    /**
     * Client API version
     */
    public final static int CLIENT_VERSION = 65;

    /**
     * Game update URL
     */
    public final static String GAME_UPDATE_URL = "https://play.google.com/store/apps/details?id=mobi.melvanex.mafarm";

    /**
     * Maximum camera zoom
     */
    public final static float MAX_CAMERA_ZOOM = 5.0f;

    /**
     * Minimum camera zoom
     */
    public final static float MIN_CAMERA_ZOOM = 0.5f;

    /**
     * Decorations start ID
     */
    public final static int DECORATIONS_START_ID = 100;

    /**
     * Decorations count
     */
    public final static int DECORATIONS_COUNT = 43;

    /**
     * Buildings count
     */
    public final static int BUILDINGS_COUNT = 13;

    /**
     * Plants count
     */
    public final static int PLANTS_COUNT = 81;

    /**
     * Maps count
     */
    public final static int MAPS_COUNT = 21;

    /**
     * Tile width
     */
    public final static int TILE_WIDTH = 256;

    /**
     * Rewards fly time to user inventory
     */
    public final static float REWARD_FLY_TIME = 0.75f;

    /**
     * Rewards pre-fly time before fly to user inventory
     */
    public final static float REWARD_PREFLY_TIME = 0.3f;

    public final static int GUILD_ROLE_OWNER = 40;
    public final static int GUILD_ROLE_SELECTOR = 35;

    /**
     * Each color is built from a packed RGBA8888 int; libGDX Color objects are mutable, so code
     * using these shared instances must copy one before changing its components.
     */
    public static final Color DEFAULT_TEXT_COLOR = new Color(0xFFFFFFFF);
    public static final Color DIALOG_TEXT_COLOR = new Color(0x8A6526FF);
    public static final Color EXP_BACKGROUND = new Color(0x331919FF);
    public static final Color EXP_FOREGROUND = new Color(0x2E6612FF);
    public static final Color GEMS_COUNTER_COLOR = new Color(0xF8E2A9FF);
    public static final Color PANEL_HEADER_COLOR = new Color(0xF7E2A9FF);
    public static final Color ACHIEVEMENT_COLOR = new Color(0xFFD064FF);
    public static final Color ACHIEVEMENT_COUNT_COLOR = new Color(0x53C84CFF);
    public static final Color ACHIEVEMENT_TIME_COLOR = new Color(0x39B6C7FF);
    public static final Color BUTTERFLY_PROGRESS_FOREGROUND = new Color(0x672A15FF);

    public static final float GEMS_FLY_TIME = 0.8f;
    public static final Interpolation GEMS_FLY_INTERPOLATION = Interpolation.pow2;


    //red - 1, white - 2, yellow - 3, green - 4, violet - 5
    private static final int RED = 1, WHITE = 2, YELLOW = 3, GREEN = 4, VIOLET = 5;

    /**
     * Indexed by plant number minus one, so plant 1 is RED, plant 7 is WHITE and plant 66 (first
     * entry of row 13) is WHITE; rows 0 to 12 repeat one five-color cycle, rows 13 and 14 reorder
     * it, and the last entry covers plant 76, so higher plant numbers get color 0 from
     * getGemColor.
     */
    private static final int[] GEM_COLORS = new int[] {
            RED, WHITE, YELLOW, GREEN, VIOLET, //0
            RED, WHITE, YELLOW, GREEN, VIOLET, //1
            RED, WHITE, YELLOW, GREEN, VIOLET, //2
            RED, WHITE, YELLOW, GREEN, VIOLET, //3
            RED, WHITE, YELLOW, GREEN, VIOLET, //4
            RED, WHITE, YELLOW, GREEN, VIOLET, //5
            RED, WHITE, YELLOW, GREEN, VIOLET, //6
            RED, WHITE, YELLOW, GREEN, VIOLET, //7
            RED, WHITE, YELLOW, GREEN, VIOLET, //8
            RED, WHITE, YELLOW, GREEN, VIOLET, //9
            RED, WHITE, YELLOW, GREEN, VIOLET, //10
            RED, WHITE, YELLOW, GREEN, VIOLET, //11
            RED, WHITE, YELLOW, GREEN, VIOLET, //12
            WHITE, YELLOW, VIOLET, RED, GREEN, //13
            WHITE, YELLOW, GREEN, VIOLET, RED, //14
            // 15
            WHITE,
    };

    /**
     * Keeps SKUs in insertion order, while the map below gives each one's description.
     */
    public final static List<String> skuList = new ArrayList<String>();
    public final static Map<String, String> skuDescriptionsMap = new HashMap<String, String>();

    static {
        // Each call appends to the list and puts into the map, so a repeated SKU would appear
        // twice in the list but only once in the map.
        addSku("mobi.melvanex.mafarm.ruby.15", "15");
        addSku("mobi.melvanex.mafarm.ruby.45", "45");
        addSku("mobi.melvanex.mafarm.ruby.135", "135");
        addSku("mobi.melvanex.mafarm.ruby.405", "405");
        addSku("mobi.melvanex.mafarm.ruby.1215", "1215");
        addSku("mobi.melvanex.mafarm.ruby.3645", "3645");
    }

    /**
     * Returns null for an SKU that was never added, as HashMap.get does.
     */
    public static String getSkuDescription(String sku) {
        return skuDescriptionsMap.get(sku);
    }

    private static void addSku(String sku, String description) {
        skuList.add(sku);
        skuDescriptionsMap.put(sku, description);
    }

    //получить цвет гема
    private static int getGemColor(int gem) {
        // Zero, negative or past-the-end plant numbers give color 0, which lies outside the 1 to 5
        // range of real colors.
        if (gem <= 0 || gem > GEM_COLORS.length) return 0;
        return GEM_COLORS[gem - 1];
    }

    //получить следующий гем из пулла гемов
    private static int getNextPlant(int[] gemSet, List<Integer> plantPool) {
        // The pool is scanned in order and the first plant with an unused color wins, so the
        // pool's order decides which plants are picked.
        for (Iterator<Integer> iter = plantPool.iterator(); iter.hasNext(); ) {
            int plant = iter.next();
            boolean hasSameColor = false;
            //что-бы ростения полученные позднее не создавали группу
            for (int plant2 : gemSet)
                if (getGemColor(plant) == getGemColor(plant2)) {
                    hasSameColor = true;
                    break;
                }
            //если полученное растение не образует группу - возвращаем его
            if (!hasSameColor) {
                // Removing through the iterator takes the pick out of the caller's pool, so later
                // calls and later sets cannot draw it again.
                iter.remove();
                return plant;
            }
        }
        // Reached when no remaining plant has a fresh color; that slot of the set then stays 0.
        return 0;
    }

    //сгенерировать набор растений разных цветов для грида
    //первое растение для начала генерации у нас уже есть, дальнейшие берутся из пулла и отличаются от предыдущих по цвету
    public static int[] generateGemSet(int firstPlant, List<Integer> plantPool) {
        //список с растениями для возврата нам потом
        int[] gemSet = new int[5];
        // firstPlant is not removed from the pool, but its own color is taken at once, so it can
        // never be drawn again for this set.
        gemSet[0] = firstPlant;
        // Fills slots 1 to 4; with five colors available, a complete set holds each color exactly
        // once.
        for (int i = 1; i < 5; i++)
            gemSet[i] = getNextPlant(gemSet, plantPool);
        return gemSet;
    }

}
