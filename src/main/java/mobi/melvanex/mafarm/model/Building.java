/*
 * Plain record of one achievement: type holds one of the seven codes below; max, reward, count and
 * steps are bare public fields.
 */
package mobi.melvanex.mafarm.model;

public class Building {

    /**
     * isDecoration treats every type at or above this as a decoration, so the functional codes
     * below, 1 to 13, must stay under it.
     */
    public static final int DECORATIONS_START_ID = 100;

    public static final int FIELD            = 1;
    public static final int EXCHANGE         = 2;
    public static final int LABOR_MARKET     = 3;
    public static final int GARBAGE          = 4;
    public static final int FLOWERBED        = 5;
    public static final int HELP_NEIGHBORS   = 6;
    public static final int WINDMILL         = 7;
    public static final int HYDROPONICS      = 8;
    public static final int SCARECROW        = 9;
    public static final int QUESTS           = 10;
    public static final int GUILD            = 11;
    public static final int GUILD_SELECTION  = 12;
    public static final int GOSZAKAZ         = 13;

    public String owner;
    public int id;
    public int x, y;
    public int type;
    public int plant;
    public int level;
    public long readyTime;
    public long readyDelta;
    public int coinsReward;
    public long leafsReward;
    public long upgradePrice;

    public boolean isReady() {
        return System.currentTimeMillis() >= readyTime;
    }

    /**
     * Clamped at zero, so an overdue building reports 0 rather than a negative wait.
     */
    public long timeToReady() {
        return Math.max(0, readyTime - System.currentTimeMillis());
    }

    public void recalcReadyTime() { readyTime = System.currentTimeMillis() + readyDelta; }

    public boolean isDecoration() {
        return type >= DECORATIONS_START_ID;
    }
}
