package mobi.melvanex.mafarm.model;

/**
 * Achievement kinds and progress, as sent by the server.
 */
public class Achievement {
    public static final int HARVEST      = 1;
    public static final int HELP         = 2;
    public static final int QUEST        = 3;
    public static final int BUTTERFLY    = 4;
    public static final int SCARECROW    = 5;
    public static final int HYDROPONICS  = 6;
    public static final int SELECTION    = 7;

    /**
     * type holds one of the constants above; the other fields are filled from server packets.
     */
    public int type;
    public int max;
    public int reward;

    public int count;
    public int steps;

}
