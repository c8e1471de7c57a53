/*
 * Tutorial task record whose type is one of the thirteen codes below. recalcExpirationTime fixes
 * an absolute expirationTime from the relative delta, and getTimeRest counts down to it.
 */
package mobi.melvanex.mafarm.model;

public class TutorialTask {
    public static final int HARVEST_SELF_FIELD = 1;
    public static final int UPGRADE_FIELD = 2;
    public static final int EXCHANGE_RUBY_TO_COINS = 3;
    public static final int COLLECT_FLOWERBED_RUBIES = 4;
    public static final int BUY_ENERGY = 5;
    public static final int HELP_NEIGHBOR = 6;
    public static final int COMPLETE_QUEST = 7;
    public static final int BUY_RUBIES = 8;
    public static final int CATCH_BUTTERFLY = 9;
    public static final int JOIN_GUILD = 10;
    public static final int ACTIVATE_SCARECROW = 11;
    public static final int ACTIVATE_HYDROPONICS = 12;
    public static final int SETUP_FEE = 13;

    public int type;
    public int reward;
    public boolean completed;

    public long expirationTime;
    public long expirationDeltaTime;

    public void recalcExpirationTime() { expirationTime = System.currentTimeMillis() + expirationDeltaTime; }
    /**
     * Clamped at zero: with expirationTime 5000 and the clock at 6000 it returns 0, not -1000.
     */
    public long getTimeRest() {
        return Math.max(0, expirationTime - System.currentTimeMillis());
    }
}
