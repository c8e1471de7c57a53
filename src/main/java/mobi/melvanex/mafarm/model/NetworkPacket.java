/*
 * Holds one packet's values and merges them into the running application's user. Every value field
 * is boxed, so a key left out stays null and applyToApplication leaves the matching user field
 * untouched. Present lists, maps and the dictionary replace the user's whole object by reference.
 * Timers arrive as relative millisecond deltas: applyToApplication turns the user-level ones into
 * absolute end times, while recalcTimeIntervals does the same inside each building, quest and
 * tutorial task of this packet.
 */
package mobi.melvanex.mafarm.model;

import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.List;

import mobi.melvanex.mafarm.GameApplication;

public class NetworkPacket {

    /**
     * Shared libGDX Json instance, set to skip input keys that have no matching field instead of
     * failing on them.
     */
    public static Json json;
    static {
        json = new Json();
        json.setIgnoreUnknownFields(true);
    }

    /**
     * Boxed so a missing flag stays null; isSuccess and isUpdateRequired read null as false.
     */
    public Boolean success;
    public Boolean updateRequired;

    /**
     * Each field is checked for null on its own, so a partial packet updates only the user fields
     * it carries and every other user value keeps its previous state.
     */
    public void applyToApplication() {
        if (isBoundToEmail != null)
            GameApplication.get().user.isBoundToEmail = isBoundToEmail;
        if (id != null)
            GameApplication.get().user.id = id;
        // levelBuffer remembers the last level seen. On the first level received it is 0, so it is
        // just set and no dialog shows. After that any change shows the dialog once: buffer 3 and
        // incoming 4 sets the buffer to 4 and calls showLevelUpDialog, while a repeated 4 does
        // nothing.
        if (level != null) {
            GameApplication.get().user.level = level;
            if (GameApplication.get().user.levelBuffer == 0) {
                GameApplication.get().user.levelBuffer = level;
            } else if (GameApplication.get().user.levelBuffer != GameApplication.get().user.level) {
                GameApplication.get().user.levelBuffer = GameApplication.get().user.level;
                GameApplication.get().gameScreen.showLevelUpDialog();
            }
        }
        if (experience != null)
            GameApplication.get().user.experience = experience;
        if (experienceToNextLevel != null)
            GameApplication.get().user.experienceToNextLevel = experienceToNextLevel;

        if (rubies != null)
            GameApplication.get().user.rubies = rubies;
        if (coins != null)
            GameApplication.get().user.coins = coins;
        if (leafs != null)
            GameApplication.get().user.leafs = leafs;

        if (nick != null)
            GameApplication.get().user.nick = nick;
        if (anonymous != null)
            GameApplication.get().user.anonymous = anonymous;

        // Assigned by reference, so recalcTimeIntervals on this packet updates the same Building
        // objects the user now holds, whether it runs before or after this method.
        if (buildings != null)
            GameApplication.get().user.buildings = buildings;

        if (harvestRewardLeafs != null)
            GameApplication.get().user.harvestRewardLeafs = harvestRewardLeafs;
        if (harvestRewardCoins != null)
            GameApplication.get().user.harvestRewardCoins = harvestRewardCoins;
        if (garbageRewardCoins != null)
            GameApplication.get().user.garbageRewardCoins = garbageRewardCoins;

        if (playBonusType != null)
            GameApplication.get().user.playBonusType = playBonusType;
        if (playBonusValue != null)
            GameApplication.get().user.playBonusValue = playBonusValue;

        if (dailyRewardAvailable != null)
            GameApplication.get().user.dailyRewardAvailable = dailyRewardAvailable;
        if (dailyRewardMax != null)
            GameApplication.get().user.dailyRewardMax = dailyRewardMax;

        if (energy != null)
            GameApplication.get().user.energy = energy;
        if (maxEnergy != null)
            GameApplication.get().user.maxEnergy = maxEnergy;

        if (helpPrice != null)
            GameApplication.get().user.helpPrice = helpPrice;

        if (foreignFields != null)
            GameApplication.get().user.foreignFields = foreignFields;

        if (bufferedLeafs != null)
            GameApplication.get().user.bufferedLeafs = bufferedLeafs;
        if (bufferedCoins != null)
            GameApplication.get().user.bufferedCoins = bufferedCoins;

        if (availableBuildings != null)
            GameApplication.get().user.availableBuildings = availableBuildings;

        if (scarecrowPercent != null)
            GameApplication.get().user.scarecrowPercent = scarecrowPercent;
        // The delta is added to the clock at the moment this runs, so a delta of 60000 with the
        // clock at 1000000 gives an end time of 1060000.
        if (scarecrowDeltaTime != null)
            GameApplication.get().user.scarecrowEndTime = System.currentTimeMillis() + scarecrowDeltaTime;

        if (hydroponicsPercent != null)
            GameApplication.get().user.hydroponicsPercent = hydroponicsPercent;
        if (hydroponicsDeltaTime != null)
            GameApplication.get().user.hydroponicsEndTime = System.currentTimeMillis() + hydroponicsDeltaTime;

        if (nextFieldPrice != null)
            GameApplication.get().user.nextFieldPrice = nextFieldPrice;

        // Same relative-to-absolute conversion as the end times above, applied to the next free
        // use.
        if (nextHydroponicsFreeUseDeltaTime != null)
            GameApplication.get().user.hydroponicsNextFreeUseTime = System.currentTimeMillis() + nextHydroponicsFreeUseDeltaTime;

        if (nextScarecrowFreeUseDeltaTime != null)
            GameApplication.get().user.scarecrowNextFreeUseTime = System.currentTimeMillis() + nextScarecrowFreeUseDeltaTime;

        // Replaces the whole Dictionary object rather than merging its fields.
        if (dictionary != null)
            GameApplication.get().user.dictionary = dictionary;

        if (foreignBuildings != null)
            GameApplication.get().user.foreignBuildings = foreignBuildings;

        if (isBoundToGoogle != null)
            GameApplication.get().user.isBoundToGoogle = isBoundToGoogle;
        if (googleBindReward != null)
            GameApplication.get().user.googleBindReward = googleBindReward;

        if (guildRole != null)
            GameApplication.get().user.guildRole = guildRole;

        if (hasNewMessages != null)
            GameApplication.get().user.hasNewMessages = hasNewMessages;

        if (questNextTimeDelta != null)
            GameApplication.get().user.questNextTime = System.currentTimeMillis() + questNextTimeDelta;

        if (guildRubies != null)
            GameApplication.get().user.guildRubies = guildRubies;

        if (guildGoszakazReward != null)
            GameApplication.get().user.guildGoszakazReward = guildGoszakazReward;
        if (guildGoszakazPlant != null)
            GameApplication.get().user.guildGoszakazPlant = guildGoszakazPlant;
        if (guildGoszakazTimeDelta != null)
            GameApplication.get().user.guildGoszakazEndTime = System.currentTimeMillis() + guildGoszakazTimeDelta;

        if (selectionPlant != null)
            GameApplication.get().user.selectionPlant = selectionPlant;
        if (selectionCount != null)
            GameApplication.get().user.selectionCount = selectionCount;
        if (selectionMaxCount != null)
            GameApplication.get().user.selectionMaxCount = selectionMaxCount;

        if (guildName != null)
            GameApplication.get().user.guildName = guildName;

        if (quests != null)
            GameApplication.get().user.quests = quests;

        if (mapNumber != null)
            GameApplication.get().user.mapNumber = mapNumber;

        if (fullEnergyDeltaTime != null)
            GameApplication.get().user.fullEnergyTime = System.currentTimeMillis() + fullEnergyDeltaTime;

        if (tractorPercent != null)
            GameApplication.get().user.tractorPercent = tractorPercent;

        if (tutorialTasks != null)
            GameApplication.get().user.tutorialTasks = tutorialTasks;

        if (achievements != null)
            GameApplication.get().user.achievements = achievements;
        if (hasAchievementReward != null)
            GameApplication.get().user.hasAchievementReward = hasAchievementReward;
        if (achievementsLevel != null)
            GameApplication.get().user.achievementsLevel = achievementsLevel;

        if (roosterDeltaTime != null)
            GameApplication.get().user.roosterEndTime = System.currentTimeMillis() + roosterDeltaTime;

    }

    /**
     * Turns each item's relative delta into an absolute time against the current clock, and skips
     * any of the three lists that is null. Running it twice moves every time forward by the gap
     * between the runs, because the unchanged delta is added to the newer clock reading.
     */
    public void recalcTimeIntervals() {
        if (buildings != null)
            for (Building b : buildings) {
                b.recalcReadyTime();
            }
        if (quests != null)
            for (Quest q : quests) {
                q.recalcEndTime();
            }
        if (tutorialTasks != null)
            for (TutorialTask t : tutorialTasks) {
                t.recalcExpirationTime();
            }
    }

    /**
     * Null, meaning the key was absent, counts as failure just like false.
     */
    public boolean isSuccess() {
        return success != null && success == true;
    }

    public boolean isUpdateRequired() {
        return updateRequired != null && updateRequired == true;
    }

    // USER

    public Integer id;
    public Integer level;
    public Long experience;
    public Long experienceToNextLevel;
    public Integer rubies;
    public Integer coins;
    public Long leafs;
    public Boolean isBoundToEmail;
    public Boolean isBoundToGoogle;
    /**
     * The account that an email or Google bind found already bound, when it is another one.
     */
    public Integer boundId;
    public Integer googleBindReward;

    public String nick;
    public Boolean anonymous;
    public Integer mapNumber;
    /**
     * Milliseconds relative to the moment applyToApplication runs; it becomes User.fullEnergyTime.
     */
    public Long fullEnergyDeltaTime;

    public List<Building> buildings;
    public Integer nextFieldPrice;
    public Integer helpPrice;

    public Float tractorPercent;

    /**
     * scarecrowDeltaTime and hydroponicsDeltaTime become the user's absolute scarecrowEndTime and
     * hydroponicsEndTime, while the percent fields are copied as they are.
     */
    public Long scarecrowDeltaTime;
    public Integer scarecrowPercent;
    public Long nextScarecrowFreeUseDeltaTime;
    public Long hydroponicsDeltaTime;
    public Integer hydroponicsPercent;
    public Long nextHydroponicsFreeUseDeltaTime;

    public Long harvestRewardLeafs;
    public Integer harvestRewardCoins;
    public Integer garbageRewardCoins;
    public Integer bufferedCoins;
    public Long bufferedLeafs;
    /**
     * Replaces the user's map as a whole; a HashMap here also fits User's Map-typed field.
     */
    public HashMap<String, Integer> availableBuildings;

    public Integer playBonusType;
    public Integer playBonusValue;

    public Integer dailyRewardAvailable;
    public Integer dailyRewardMax;

    public Integer energy;
    public Integer maxEnergy;

    public List<Building> foreignBuildings;
    /**
     * foreignUsername and foreignMapNumber are not copied by applyToApplication; they stay on the
     * packet itself.
     */
    public String foreignUsername;
    public Integer foreignMapNumber;

    public Dictionary dictionary;

    public Integer guildRole;
    public Boolean hasNewMessages;

    /**
     * Not copied to the user by applyToApplication.
     */
    public Integer plantsToCollect;
    public Long questNextTimeDelta;
    public List<Quest> quests;

    public Integer guildRubies;

    public Integer selectionPlant;
    public Integer selectionCount;
    public Integer selectionMaxCount;
    /**
     * Neither this list nor plantCatalog is copied by applyToApplication.
     */
    public List<SelectionVariant> selectionVariants;
    public List<SelectionPlant> plantCatalog;

    public String guildName;
    public List<Building> foreignFields;

    public List<TutorialTask> tutorialTasks;

    public List<Achievement> achievements;
    public Boolean hasAchievementReward;
    public Integer achievementsLevel;

    public Integer guildGoszakazPlant;
    public Integer guildGoszakazReward;
    /**
     * Converted into User.guildGoszakazEndTime by adding the current clock.
     */
    public Long guildGoszakazTimeDelta;

    /**
     * Converted into User.roosterEndTime, which isRoosterActive compares with the clock.
     */
    public Long roosterDeltaTime;
}
