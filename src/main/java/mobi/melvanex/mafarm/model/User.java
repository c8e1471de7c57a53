/*
 * Holds the player's account, resources, buildings and timers, plus helper queries over them.
 * Timed effects are stored as absolute clock values in milliseconds. The checks here compare them
 * with System.currentTimeMillis on every call, so their results change as time passes without any
 * update. Lists can be replaced wholesale from outside, so the helpers scan whatever list is
 * current each time. Nothing is cached except nearestFieldReadyTime, which only
 * updateNearestFieldReadyTime refreshes.
 */
package mobi.melvanex.mafarm.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {

    public static final int PLAY_BONUS_BUILDING  = 1;
    public static final int PLAY_BONUS_RUBIES    = 2;
    public static final int PLAY_BONUS_COINS     = 3;
    public static final int PLAY_BONUS_HYDROPONICS = 4;
    public static final int PLAY_BONUS_SCARECROW = 5;

    /**
     * Starts as an empty Dictionary so reads work before any values are stored; all its numbers
     * are then zero.
     */
    public Dictionary dictionary = new Dictionary();

    /**
     * Long.MAX_VALUE means no field is still growing; see updateNearestFieldReadyTime.
     */
    public long nearestFieldReadyTime = Long.MAX_VALUE;

    public int id;
    public int level;
    /**
     * Zero means no level seen yet. NetworkPacket.applyToApplication compares it with level to
     * decide when to show the level-up dialog.
     */
    public int levelBuffer;
    public long experience;
    public long experienceToNextLevel;
    public int rubies;
    public int coins;
    public long leafs;
    public long fullEnergyTime;

    public String nick = "";
    public boolean anonymous;
    public int mapNumber;

    public List<Building> buildings = new ArrayList<Building>();
    public int nextFieldPrice;
    public int helpPrice;

    public boolean isBoundToEmail;
    public boolean isBoundToGoogle;

    public int googleBindReward;

    public int guildRole;
    public boolean hasNewMessages;

    public int guildRubies;

    public int selectionPlant;
    public int selectionCount;
    public int selectionMaxCount;

    public String guildName;

    public long harvestRewardLeafs;
    public int harvestRewardCoins;
    public int garbageRewardCoins;
    public int bufferedCoins;
    public long bufferedLeafs;
    public Map<String, Integer> availableBuildings = new HashMap<String, Integer>();

    public long harvestEndTime;

    public int playBonusType;
    public int playBonusValue;

    public int dailyRewardAvailable;
    public int dailyRewardMax;

    public int energy;
    public int maxEnergy;

    public float tractorPercent;

    public int scarecrowPercent;
    public long scarecrowEndTime;
    public long scarecrowNextFreeUseTime;
    public int hydroponicsPercent;
    public long hydroponicsEndTime;
    public long hydroponicsNextFreeUseTime;

    public List<Building> foreignBuildings;
    public List<Quest> quests;
    public List<TutorialTask> tutorialTasks;
    public List<Building> foreignFields;

    public boolean isVideoEnabled;

    public List<Achievement> achievements;
    public boolean hasAchievementReward;
    public int achievementsLevel;

    public int guildGoszakazPlant;
    public int guildGoszakazReward;
    public long guildGoszakazEndTime;

    public long roosterEndTime;

    public long questNextTime;


    /**
     * Builds a new list on each call, so callers may modify it without touching buildings.
     */
    public List<Building> getFields(){
        List<Building> fields = new ArrayList<Building>();
        for (Building b : buildings) {
            if (b.type == Building.FIELD) {
                fields.add(b);
            }
        }
        return fields;
    }

    /**
     * Returns the first building of the given type in list order, or null if none matches.
     */
    public Building getBuilding(int type) {
        for (Building b : buildings) {
            if (b.type == type) {
                return b;
            }
        }
        return null;
    }

    /**
     * Keeps only foreign buildings whose plant id is above zero; a plant of 0 is left out.
     */
    public List<Building> getFieldsFromForeignBuildings(){
        List<Building> fields = new ArrayList<Building>();
        for (Building b : foreignBuildings) {
            if (b.plant > 0) {
                fields.add(b);
            }
        }
        return fields;
    }

    public boolean canPayRubies(int value) {
        return rubies >= value;
    }

    /**
     * A zero price always passes, even if coins were negative. Otherwise coins must cover the
     * price, so 50 coins can pay 50 but not 51.
     */
    public boolean canPayCoins(int value){
        return coins >= value  || value == 0;
    }

    public boolean canPayLeafs(long value){
        return leafs >= value;
    }

    public long getScarecrowDuration() {
        return Math.max(0, scarecrowEndTime - System.currentTimeMillis());
    }

    public long getHydroponicsDuration() {
        return Math.max(0, hydroponicsEndTime - System.currentTimeMillis());
    }

    public boolean isScarecrowActive() {
        return getScarecrowDuration() > 0;
    }

    public boolean isHydroponicsActive() {
        return getHydroponicsDuration() > 0;
    }

    /**
     * Only fields not yet ready count. With now at 1000 and ready times 900, 1500 and 1200, the
     * 900 one is skipped and the result is 1200. If every field is already ready, it stays
     * Long.MAX_VALUE.
     */
    public void updateNearestFieldReadyTime() {
        long now = System.currentTimeMillis();
        nearestFieldReadyTime = Long.MAX_VALUE;
        List<Building> userFields = getFields();
        for (int i = 0; i < userFields.size(); i++) {
            Building f = userFields.get(i);
            if (f.readyTime >= now && f.readyTime < nearestFieldReadyTime) {
                nearestFieldReadyTime = f.readyTime;
            }
        }
    }

    public boolean isInGuild() {
        return guildRole > 0;
    }

    /**
     * True as soon as any task is marked completed; a null list gives false.
     */
    public boolean hasTutorialReward() {
        if (tutorialTasks != null) {
            for (int i = 0; i < tutorialTasks.size(); i++) {
                TutorialTask t = tutorialTasks.get(i);
                if (t.completed)
                    return true;
            }
        }
        return false;
    }

    public boolean hasTutorial() {
        return (tutorialTasks != null && tutorialTasks.size() > 0);
    }

    /**
     * Strictly later than now, so the rooster ends exactly at roosterEndTime.
     */
    public boolean isRoosterActive(){
        return roosterEndTime > System.currentTimeMillis();
    }
}
