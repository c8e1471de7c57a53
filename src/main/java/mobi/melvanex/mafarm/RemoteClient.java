package mobi.melvanex.mafarm;

import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.translate.TranslateWord;

/**
 * Platform services used by the game core: server calls, localisation, sign-in, purchases, video,
 * web views and error reporting. Network results come back through the NetworkCallback argument.
 */
public interface RemoteClient {
    String getLocalizedString(TranslateWord wordId, String... args);
    void googleAuth();

    void initSelectionVariants(NetworkCallback networkCallback);
    void applySelectionVariant(int variant, NetworkCallback networkCallback);
    void lockOneBuilding(int type, NetworkCallback networkCallback);
    void loadSelectionInfo(NetworkCallback networkCallback);
    void launchSelection(int variant, NetworkCallback networkCallback);

    void saveNick(String nick, NetworkCallback networkCallback);
    void profile(NetworkCallback networkCallback);
    void harvest(int fieldIndex, NetworkCallback networkCallback);
    void buyEnergy(int count, NetworkCallback networkCallback);
    void exchangeRubies(int count, NetworkCallback networkCallback);
    void buyBuilding(int type, int x, int y, NetworkCallback networkCallback);
    void dragBuilding(int index, int x, int y, NetworkCallback networkCallback);
    void lockBuildings(NetworkCallback networkCallback);
    void garbageClean(int index, NetworkCallback networkCallback);
    void upgradeBuilding(int index, NetworkCallback networkCallback);
    void upgradeTractor(int level, NetworkCallback networkCallback);
    /**
     * Two purchase entry points. This one reports through a callback. buyRubies takes only the
     * product id and no callback.
     */
    void buyRubiesRemoteCall(String productId, NetworkCallback networkCallback);
    void buyRubies(String productId);
    void changePlant(int fieldIndex, int plantIndex, NetworkCallback networkCallback);
    void plantAllFields(int plantId, NetworkCallback networkCallback);
    void speedUpHarvest(int fieldIndex, NetworkCallback networkCallback);
    void rewardForVideo(String placement, NetworkCallback networkCallback);
    void changeMap(int mapId, NetworkCallback networkCallback);
    void showVideo(String placement);
    void collectRubies(NetworkCallback networkCallback);
    String getSkuPrice(String skuId);
    void loadForeignFarm(int userId, NetworkCallback networkCallback);
    void emailRequestCode(String email, NetworkCallback networkCallback);
    void emailBind(String email, String code, boolean subscribed, NetworkCallback networkCallback);

    void loadAchievements(NetworkCallback networkCallback);

    void acceptTutorialReward(int reward, NetworkCallback networkCallback);

    void donateRubiesToGuild(int count, NetworkCallback networkCallback);

    void acceptAchievementsReward(int index, NetworkCallback networkCallback);
    void acceptGoszakazReward(NetworkCallback networkCallback);

    void scarecrowBonus(int index, NetworkCallback networkCallback);

    void hydroponicsBonus(int index, NetworkCallback networkCallback);

    void sellBuilding(int id, NetworkCallback networkCallback);

    void deleteQuest(int questIndex, NetworkCallback networkCallback);
    void acceptQuestReward(int questIndex, NetworkCallback networkCallback);
    void acceptBufferedValues(NetworkCallback networkCallback);

    void setHelpPrice(int price, NetworkCallback networkCallback);

    String getLanguage();

    void showWebView(String url);
    void showWebView();
    /**
     * Returns a boolean, unlike the two showWebView methods.
     */
    boolean hideWebView();

    /**
     * GameApplication.render passes every Throwable raised during a frame here, under the message
     * "Render error".
     */
    void reportError(String message, Throwable throwable);
}
