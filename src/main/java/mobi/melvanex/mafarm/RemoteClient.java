/*
 * Contract between the game and its platform layer for localized text, sign-in, server requests,
 * in-app purchases, video placements, web views and error reporting. GameApplication receives an
 * implementation in its constructor and sends caught render errors to reportError. Most request
 * methods return void and take a NetworkCallback as their last parameter, so their results arrive
 * through that callback rather than as a return value.
 */
package mobi.melvanex.mafarm;

import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.translate.TranslateWord;

public interface RemoteClient {
    /**
     * Takes the word id plus any format arguments as varargs, so callers may pass none.
     */
    String getLocalizedString(TranslateWord wordId, String... args);
    void googleAuth();

    void initSelectionVariants(NetworkCallback networkCallback);
    void applySelectionVariant(int variant, NetworkCallback networkCallback);
    void lockOneBuilding(int buildingId, NetworkCallback networkCallback);
    void loadSelectionInfo(NetworkCallback networkCallback);
    void launchSelection(int plant, NetworkCallback networkCallback);

    void saveNick(String nick, NetworkCallback networkCallback);
    void profile(NetworkCallback networkCallback);
    void harvest(int buildingId, NetworkCallback networkCallback);
    void buyEnergy(int energy, NetworkCallback networkCallback);
    void exchangeRubies(int count, NetworkCallback networkCallback);
    void buyBuilding(int type, int x, int y, NetworkCallback networkCallback);
    void dragBuilding(int id, int x, int y, NetworkCallback networkCallback);
    void lockBuildings(NetworkCallback networkCallback);
    void garbageClean(int buildingId, NetworkCallback networkCallback);
    void upgradeBuilding(int id, NetworkCallback networkCallback);
    void upgradeTractor(int rubies, NetworkCallback networkCallback);
    /**
     * Two purchase entry points. This one sends the JSON list of purchases for the server to
     * credit and reports through a callback. buyRubies starts the purchase of one product and
     * takes no callback.
     */
    void buyRubiesRemoteCall(String purchaseListJson, NetworkCallback networkCallback);
    void buyRubies(String productId);
    void changePlant(int id, int plant, NetworkCallback networkCallback);
    void plantAllFields(int plantId, NetworkCallback networkCallback);
    void speedUpHarvest(int rubies, NetworkCallback networkCallback);
    /**
     * rewardForVideo sends a placement with a callback. showVideo takes the same kind of placement
     * string but has no callback and returns nothing.
     */
    void rewardForVideo(String placement, NetworkCallback networkCallback);
    void changeMap(int mapId, NetworkCallback networkCallback);
    void showVideo(String placement);
    void collectRubies(NetworkCallback networkCallback);
    /**
     * Returns the price string directly, unlike the callback-based requests.
     */
    String getSkuPrice(String skuId);
    void loadForeignFarm(int userId, NetworkCallback networkCallback);
    void emailRequestCode(String email, NetworkCallback networkCallback);
    void emailBind(String email, String code, boolean login, NetworkCallback networkCallback);

    void loadAchievements(NetworkCallback networkCallback);

    void acceptTutorialReward(int type, NetworkCallback networkCallback);

    void donateRubiesToGuild(int count, NetworkCallback networkCallback);

    void acceptAchievementsReward(int type, NetworkCallback networkCallback);
    void acceptGoszakazReward(NetworkCallback networkCallback);

    void scarecrowBonus(int index, NetworkCallback networkCallback);

    void hydroponicsBonus(int index, NetworkCallback networkCallback);

    void sellBuilding(int id, NetworkCallback networkCallback);

    void deleteQuest(int questId, NetworkCallback networkCallback);
    void acceptQuestReward(int questId, NetworkCallback networkCallback);
    void acceptBufferedValues(NetworkCallback networkCallback);

    void setHelpPrice(int price, NetworkCallback networkCallback);

    String getLanguage();

    /**
     * Two showWebView overloads, one taking a url and one without. hideWebView returns a boolean
     * result.
     */
    void showWebView(String url);
    void showWebView();
    boolean hideWebView();

    /**
     * The sink for errors caught in GameApplication.render, taking a short message and the
     * throwable.
     */
    void reportError(String message, Throwable throwable);
}
