// Stand-in for the game server (not part of this project): a small HTTP server on loopback that
// holds one player in memory and answers each path that AndroidLauncher calls with NetworkPacket
// JSON computed from that player and the request's parameters. No economy beyond what each answer
// needs. Started once per JVM; the system property mafarm.baseUrl points the game at it.
package mobi.melvanex.mafarm.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class GameServer {
    public static final long GROW_MILLIS = 3_600_000;

    private static GameServer instance;

    /** Every request as path and parameters, in arrival order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Accounts already bound elsewhere: Google auth code or email to player id. */
    public final Map<String, Integer> boundAccounts = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** The code that the last /emailRequestCode "sent" to the player's inbox. */
    public volatile String lastEmailCode;
    /** A field harvested by someone else: /lockOneBuilding refuses it and /harvest gives nothing for it. */
    public volatile int lockedBuildingId;
    /** This client is too old: every answer says that an update is required. */
    public volatile boolean updateRequired;

    private final HttpServer server;
    private final Random random = new Random();
    private int nextId = 1;
    private int nextBuildingId = 1;
    private final JSONObject player = new JSONObject();
    private final List<JSONObject> buildings = new ArrayList<>();
    private final List<JSONObject> quests = new ArrayList<>();
    /** The player's tutorial tasks. */
    public final List<JSONObject> tasks = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> achievements = new ArrayList<>();

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("mafarm.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized GameServer get() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Forgets the player and every request, as for a fresh install. */
    public synchronized void reset() {
        requests.clear();
        boundAccounts.clear();
        lastEmailCode = null;
        lockedBuildingId = 0;
        updateRequired = false;
        forgetPlayer();
    }

    private void forgetPlayer() {
        clear(player);
        buildings.clear();
        quests.clear();
        tasks.clear();
        achievements.clear();
    }

    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> r : requests) {
                if (path.equals(r.get("path"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    public synchronized void set(String key, Object value) {
        put(player, key, value);
    }

    /** The building of that type, as the server holds it (a copy). */
    public synchronized JSONObject building(int type) {
        for (JSONObject b : buildings) {
            if (b.optInt("type") == type) {
                return copy(b);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        Map<String, String> request = new LinkedHashMap<>(params);
        request.put("path", path);
        requests.add(request);
        byte[] body;
        int status = 200;
        try {
            synchronized (this) {
                body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        JSONObject extra = new JSONObject();
        boolean success = true;
        boolean withDictionary = false;
        if (!path.equals("/new") && player.length() == 0) {
            newPlayer();
        }
        switch (path) {
            case "/new":
                newPlayer();
                withDictionary = true;
                break;
            case "/getProfile":
                withDictionary = num(p, "dictionary") != dictionary().getInt("version");
                break;
            case "/saveNick":
                player.put("nick", p.get("nick"));
                player.put("anonymous", false);
                break;
            case "/changeMap":
                player.put("mapNumber", num(p, "map"));
                break;
            case "/setHelpPrice":
                player.put("helpPrice", num(p, "price"));
                break;
            case "/buyBuilding": {
                int type = num(p, "type");
                int price = type == 1 ? player.getInt("nextFieldPrice") : type >= 100 ? dictionary().getInt("decorationPrice") : 0;
                success = pay("coins", price);
                if (success) {
                    addBuilding(type, num(p, "x"), num(p, "y"), type == 1 ? 1 : 0, 0);
                    if (type == 1) {
                        player.put("nextFieldPrice", price * 2);
                    }
                }
                break;
            }
            case "/upgradeBuilding": {
                JSONObject b = find(buildings, "id", num(p, "id"));
                success = pay("leafs", b.getInt("upgradePrice"));
                if (success) {
                    b.put("level", b.getInt("level") + 1);
                    b.put("upgradePrice", b.getInt("upgradePrice") * 2);
                    b.put("coinsReward", b.getInt("coinsReward") + 5);
                }
                break;
            }
            case "/dragBuilding": {
                JSONObject b = find(buildings, "id", num(p, "id"));
                b.put("x", num(p, "x"));
                b.put("y", num(p, "y"));
                break;
            }
            case "/sellBuilding":
                buildings.remove(find(buildings, "id", num(p, "id")));
                add("coins", dictionary().getInt("decorationPrice"));
                break;
            case "/changePlant":
                find(buildings, "id", num(p, "id")).put("plant", num(p, "plant"));
                break;
            case "/plantAllFields":
                for (JSONObject b : buildings) {
                    if (b.getInt("type") == 1) {
                        b.put("plant", num(p, "plant"));
                    }
                }
                break;
            case "/lockOneBuilding": {
                int id = num(p, "building");
                success = id != lockedBuildingId && player.getInt("energy") > 0;
                if (success) {
                    JSONObject own = building(1);
                    extra.put("plantsToCollect", 3 * (own == null ? 1 : own.getInt("level")));
                }
                break;
            }
            case "/harvest": {
                JSONObject b = find(buildings, "id", num(p, "id"));
                success = pay("energy", 1);
                if (success) {
                    b.put("readyAt", System.currentTimeMillis() + GROW_MILLIS);
                    // A field that someone else harvested meanwhile gives nothing.
                    int share = b.getInt("id") == lockedBuildingId ? 0 : 1;
                    add("coins", share * b.getInt("coinsReward"));
                    add("leafs", share * b.getInt("leafsReward"));
                    extra.put("harvestRewardCoins", share * b.getInt("coinsReward"));
                    extra.put("harvestRewardLeafs", share * b.getInt("leafsReward"));
                    gainExperience(10);
                }
                break;
            }
            case "/garbageClean": {
                JSONObject b = find(buildings, "id", num(p, "id"));
                success = pay("energy", 1);
                if (success) {
                    buildings.remove(b);
                    add("coins", 25);
                    extra.put("garbageRewardCoins", 25);
                    gainExperience(5);
                }
                break;
            }
            case "/collectRubies":
                add("rubies", player.getInt("dailyRewardAvailable"));
                player.put("dailyRewardAvailable", 0);
                break;
            case "/exchangeRubies": {
                int rubies = num(p, "rubies");
                Integer coins = dictionary().getJSONObject("coinsPriceMap").has(String.valueOf(rubies))
                        ? dictionary().getJSONObject("coinsPriceMap").getInt(String.valueOf(rubies)) : null;
                success = coins != null && pay("rubies", rubies);
                if (success) {
                    add("coins", coins);
                }
                break;
            }
            case "/buyEnergy": {
                int amount = num(p, "amount");
                success = pay("coins", amount * dictionary().getInt("energyPrice"));
                if (success) {
                    add("energy", amount);
                }
                break;
            }
            case "/speedUpHarvest":
                success = pay("rubies", num(p, "rubies"));
                if (success) {
                    for (JSONObject b : buildings) {
                        if (b.getInt("type") == 1) {
                            b.put("readyAt", 0);
                        }
                    }
                }
                break;
            case "/scarecrowBonus":
            case "/hydroponicsBonus": {
                String name = path.equals("/scarecrowBonus") ? "scarecrow" : "hydroponics";
                boolean paid = num(p, "price") > 0;
                if (paid) {
                    success = pay("rubies", dictionary().getInt(name + "PriceInRubies"));
                } else {
                    success = player.getLong(name + "NextFree") <= System.currentTimeMillis();
                }
                if (success) {
                    String kind = paid ? "Paid" : "Free";
                    player.put(name + "Percent", dictionary().getInt(name + kind + "Percent"));
                    player.put(name + "End", System.currentTimeMillis() + dictionary().getLong(name + kind + "Duration"));
                    if (!paid) {
                        player.put(name + "NextFree", System.currentTimeMillis() + 86_400_000L);
                    }
                }
                break;
            }
            case "/lockBuildings":
                extra.put("foreignFields", new JSONArray().put(building(2001, 1, 5, 5, 7, 0, 1)).put(building(2002, 1, 6, 5, 12, 0, 1)));
                break;
            case "/acceptBufferedValues":
                add("coins", player.getInt("bufferedCoins"));
                add("leafs", player.getInt("bufferedLeafs"));
                player.put("bufferedCoins", 0);
                player.put("bufferedLeafs", 0);
                break;
            case "/loadForeignFarm": {
                int id = num(p, "id");
                JSONArray foreign = new JSONArray();
                for (int i = 0; i < 4; i++) {
                    foreign.put(building(3000 + i, 1, 4 + i, 6, i + 1, 0, 1));
                }
                extra.put("foreignBuildings", foreign);
                extra.put("foreignUsername", "Neighbour" + id);
                extra.put("foreignMapNumber", id % 21);
                break;
            }
            case "/loadSelectionInfo": {
                JSONArray catalog = new JSONArray();
                for (int plant = 1; plant <= Math.min(81, player.getInt("level") + 4); plant++) {
                    catalog.put(new JSONObject().put("plant", plant).put("timePercent", plant % 7)
                            .put("harvestPercent", plant % 5).put("statePercent", plant % 3));
                }
                extra.put("plantCatalog", catalog);
                break;
            }
            case "/launchSelection":
                success = player.getInt("selectionPlant") == 0 && pay("guildRubies", dictionary().getInt("selectionPrice"));
                if (success) {
                    player.put("selectionPlant", num(p, "plant"));
                    player.put("selectionCount", 0);
                    player.put("selectionMaxCount", 20);
                }
                break;
            case "/initSelectionVariants": {
                JSONArray variants = new JSONArray();
                for (int i = 1; i <= 3; i++) {
                    variants.put(new JSONObject().put("timePercent", i).put("harvestPercent", 2 * i).put("statePercent", 3 * i));
                }
                extra.put("selectionVariants", variants);
                break;
            }
            case "/applySelectionVariant":
                player.put("selectionPlant", 0);
                player.put("selectionCount", 0);
                break;
            case "/donateRubiesToGuild": {
                int rubies = num(p, "rubies");
                success = pay("rubies", rubies);
                if (success) {
                    add("guildRubies", rubies);
                }
                break;
            }
            case "/acceptGoszakazReward":
                add("rubies", player.getInt("guildGoszakazReward"));
                player.put("guildGoszakazReward", 0);
                break;
            case "/acceptQuestReward": {
                JSONObject q = find(quests, "id", num(p, "id"));
                success = q.getInt("count") >= q.getInt("maxCount");
                if (success) {
                    quests.remove(q);
                    add("rubies", q.getInt("reward"));
                }
                break;
            }
            case "/deleteQuest":
                quests.remove(find(quests, "id", num(p, "id")));
                break;
            case "/acceptTutorialReward": {
                JSONObject t = find(tasks, "type", num(p, "type"));
                success = t.getBoolean("completed");
                if (success) {
                    tasks.remove(t);
                    add("rubies", t.getInt("reward"));
                }
                break;
            }
            case "/loadAchievements":
                break;
            case "/acceptAchievementsReward": {
                JSONObject a = find(achievements, "type", num(p, "type"));
                success = a.getInt("count") >= a.getInt("max");
                if (success) {
                    add("rubies", a.getInt("reward"));
                    a.put("steps", a.getInt("steps") + 1);
                    a.put("max", a.getInt("max") * 2);
                }
                break;
            }
            case "/upgradeTractor": {
                int rubies = num(p, "rubies");
                success = pay("guildRubies", rubies);
                if (success) {
                    player.put("tractorPercent", player.getDouble("tractorPercent") + rubies / 100.0);
                }
                break;
            }
            case "/rewardForVideo":
                switch (String.valueOf(p.get("placement"))) {
                    case "Main_Menu":
                        player.put("roosterEnd", System.currentTimeMillis() + dictionary().getLong("videoRoosterTimeReward"));
                        break;
                    case "Mutual_Assist":
                        add("rubies", dictionary().getInt("videoRubiesReward"));
                        break;
                    case "Restore_Energy":
                        add("energy", dictionary().getInt("lowEnergyAmount"));
                        break;
                    default:
                        success = false;
                }
                break;
            case "/androidBind": {
                Integer bound = boundAccounts.get(p.get("authCode"));
                if (bound == null) {
                    boundAccounts.put(p.get("authCode"), player.getInt("id"));
                    player.put("isBoundToGoogle", true);
                    add("rubies", player.getInt("googleBindReward"));
                    bound = player.getInt("id");
                }
                extra.put("boundId", bound);
                break;
            }
            case "/androidLogin": {
                Integer bound = boundAccounts.get(p.get("authCode"));
                success = bound != null;
                if (success) {
                    switchAccount(bound);
                    player.put("isBoundToGoogle", true);
                }
                break;
            }
            case "/emailRequestCode":
                success = String.valueOf(p.get("email")).contains("@");
                if (success) {
                    lastEmailCode = String.valueOf(1000 + random.nextInt(9000));
                }
                break;
            case "/emailBind": {
                success = p.get("code") != null && p.get("code").equals(lastEmailCode);
                if (success) {
                    Integer bound = boundAccounts.get(p.get("email"));
                    if (bound != null && bound != player.getInt("id") && !"true".equals(p.get("login"))) {
                        extra.put("boundId", bound);
                    } else {
                        if (bound != null) {
                            switchAccount(bound);
                        }
                        boundAccounts.put(p.get("email"), player.getInt("id"));
                        player.put("isBoundToEmail", true);
                    }
                }
                break;
            }
            case "/androidBuyRubies": {
                JSONArray purchases = new JSONArray(p.get("purchaseListJson"));
                int rubies = 0;
                for (int i = 0; i < purchases.length(); i++) {
                    String productId = purchases.getJSONObject(i).getString("productId");
                    success &= productId.matches("mobi\\.melvanex\\.mafarm\\.ruby\\.\\d+");
                    rubies += success ? Integer.parseInt(productId.substring(productId.lastIndexOf('.') + 1)) : 0;
                }
                if (success) {
                    add("rubies", rubies);
                }
                break;
            }
            case "/reportError":
                break;
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
        JSONObject answer = profile(withDictionary);
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, extra.get(key));
        }
        return answer.put("success", success).put("updateRequired", updateRequired);
    }

    private void newPlayer() throws JSONException {
        forgetPlayer();
        int id = nextId++;
        long now = System.currentTimeMillis();
        player.put("id", id).put("level", 1).put("experience", 0).put("experienceToNextLevel", 100)
                .put("rubies", 50).put("coins", 500).put("leafs", 150).put("energy", 20).put("maxEnergy", 30)
                .put("fullEnergyAt", now + 600_000).put("nick", "Farmer" + id).put("anonymous", true)
                .put("mapNumber", 0).put("helpPrice", 5).put("nextFieldPrice", 100)
                .put("bufferedCoins", 40).put("bufferedLeafs", 3).put("dailyRewardAvailable", 3).put("dailyRewardMax", 5)
                .put("tractorPercent", 1.0).put("guildRole", 40).put("guildName", "Green Acres").put("guildRubies", 150)
                .put("selectionPlant", 0).put("selectionCount", 0).put("selectionMaxCount", 0)
                .put("guildGoszakazPlant", 3).put("guildGoszakazReward", 15).put("goszakazEnd", now + 7_200_000)
                .put("scarecrowPercent", 0).put("scarecrowEnd", 0).put("scarecrowNextFree", 0)
                .put("hydroponicsPercent", 0).put("hydroponicsEnd", 0).put("hydroponicsNextFree", 0)
                .put("roosterEnd", 0).put("isBoundToEmail", false).put("isBoundToGoogle", false).put("googleBindReward", 10)
                .put("playBonusType", 0).put("playBonusValue", 0).put("hasNewMessages", false);
        // the first field is ripe, the second grows
        addBuilding(1, 11, 11, 1, 0);
        addBuilding(1, 12, 12, 2, now + GROW_MILLIS);
        int[][] others = {{2, 10, 12}, {3, 12, 10}, {4, 11, 13}, {5, 13, 11}, {6, 12, 14}, {7, 13, 13}, {8, 14, 12},
                {9, 10, 11}, {10, 11, 10}, {11, 12, 13}, {12, 13, 12}, {13, 11, 12}, {100, 12, 11}};
        for (int[] o : others) {
            addBuilding(o[0], o[1], o[2], 0, 0);
        }
        quests.add(new JSONObject().put("id", 1).put("plant", 1).put("count", 5).put("maxCount", 5).put("reward", 3).put("endAt", now + 3_600_000));
        quests.add(new JSONObject().put("id", 2).put("plant", 2).put("count", 1).put("maxCount", 8).put("reward", 6).put("endAt", now + 3_600_000));
        tasks.add(new JSONObject().put("type", 1).put("reward", 5).put("completed", true).put("expiresAt", now + 86_400_000));
        tasks.add(new JSONObject().put("type", 2).put("reward", 7).put("completed", false).put("expiresAt", now + 86_400_000));
        for (int type = 1; type <= 7; type++) {
            achievements.add(new JSONObject().put("type", type).put("max", 10).put("reward", type).put("count", type == 1 ? 10 : type).put("steps", 0));
        }
    }

    private void switchAccount(int id) throws JSONException {
        player.put("id", id);
        player.put("nick", "Farmer" + id);
        player.put("level", player.getInt("level") + 1);
    }

    private JSONObject profile(boolean withDictionary) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject a = new JSONObject();
        for (String key : new String[]{"id", "level", "experience", "experienceToNextLevel", "rubies", "coins", "leafs",
                "energy", "maxEnergy", "nick", "anonymous", "mapNumber", "helpPrice", "nextFieldPrice", "bufferedCoins",
                "bufferedLeafs", "dailyRewardAvailable", "dailyRewardMax", "tractorPercent", "guildRole", "guildName",
                "guildRubies", "selectionPlant", "selectionCount", "selectionMaxCount", "guildGoszakazPlant",
                "guildGoszakazReward", "scarecrowPercent", "hydroponicsPercent", "isBoundToEmail", "isBoundToGoogle",
                "googleBindReward", "playBonusType", "playBonusValue", "hasNewMessages"}) {
            a.put(key, player.get(key));
        }
        a.put("fullEnergyDeltaTime", Math.max(0, player.getLong("fullEnergyAt") - now));
        a.put("guildGoszakazTimeDelta", player.getLong("goszakazEnd") - now);
        a.put("scarecrowDeltaTime", Math.max(0, player.getLong("scarecrowEnd") - now));
        a.put("nextScarecrowFreeUseDeltaTime", Math.max(0, player.getLong("scarecrowNextFree") - now));
        a.put("hydroponicsDeltaTime", Math.max(0, player.getLong("hydroponicsEnd") - now));
        a.put("nextHydroponicsFreeUseDeltaTime", Math.max(0, player.getLong("hydroponicsNextFree") - now));
        a.put("roosterDeltaTime", Math.max(0, player.getLong("roosterEnd") - now));
        a.put("questNextTimeDelta", 1_800_000);
        JSONArray list = new JSONArray();
        for (JSONObject b : buildings) {
            JSONObject c = copy(b);
            c.put("readyDelta", Math.max(0, b.getLong("readyAt") - now));
            c.remove("readyAt");
            list.put(c);
        }
        a.put("buildings", list);
        JSONObject available = new JSONObject();
        for (int type = 1; type <= 13; type++) {
            available.put(String.valueOf(type), type == 1 ? 1 : type);
        }
        available.put("100", 1).put("101", 3);
        a.put("availableBuildings", available);
        list = new JSONArray();
        for (JSONObject q : quests) {
            list.put(copy(q).put("endTimeDelta", q.getLong("endAt") - now));
        }
        a.put("quests", list);
        list = new JSONArray();
        for (JSONObject t : tasks) {
            list.put(copy(t).put("expirationDeltaTime", t.getLong("expiresAt") - now));
        }
        a.put("tutorialTasks", list);
        list = new JSONArray();
        boolean reward = false;
        for (JSONObject ach : achievements) {
            list.put(copy(ach));
            reward |= ach.getInt("count") >= ach.getInt("max");
        }
        a.put("achievements", list).put("hasAchievementReward", reward).put("achievementsLevel", 1);
        if (withDictionary) {
            a.put("dictionary", dictionary());
        }
        return a;
    }

    private JSONObject dictionary() throws JSONException {
        return new JSONObject().put("version", 3)
                .put("coinsPriceMap", new JSONObject().put("1", 100).put("10", 1200).put("100", 15000))
                .put("lowEnergyAmount", 10).put("harvestLimitDeltaTime", 60_000).put("energyPrice", 2)
                .put("speedUpOneHarvestPrice", 2).put("decorationPrice", 50).put("hydroponicsPriceInRubies", 5)
                .put("scarecrowPriceInRubies", 5).put("selectionPrice", 30)
                .put("scarecrowPaidPercent", 30).put("scarecrowPaidDuration", 7_200_000)
                .put("scarecrowFreePercent", 10).put("scarecrowFreeDuration", 3_600_000)
                .put("hydroponicsPaidPercent", 25).put("hydroponicsPaidDuration", 7_200_000)
                .put("hydroponicsFreePercent", 10).put("hydroponicsFreeDuration", 3_600_000)
                .put("videoRubiesReward", 2).put("videoRoosterTimeReward", 1_800_000)
                .put("donateRubiesBig", 20).put("donateRubiesSmall", 5);
    }

    private void addBuilding(int type, int x, int y, int plant, long readyAt) throws JSONException {
        JSONObject b = building(nextBuildingId++, type, x, y, plant, 0, 0);
        b.put("readyAt", readyAt);
        buildings.add(b);
    }

    private JSONObject building(int id, int type, int x, int y, int plant, long readyDelta, int ownerLevel) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("x", x).put("y", y).put("plant", plant)
                .put("level", Math.max(1, ownerLevel)).put("readyDelta", readyDelta).put("coinsReward", 20)
                .put("leafsReward", 2).put("upgradePrice", 100).put("owner", "Farmer");
    }

    private void gainExperience(int amount) throws JSONException {
        long experience = player.getLong("experience") + amount;
        if (experience >= player.getLong("experienceToNextLevel")) {
            experience -= player.getLong("experienceToNextLevel");
            player.put("level", player.getInt("level") + 1);
            player.put("experienceToNextLevel", player.getLong("experienceToNextLevel") * 2);
        }
        player.put("experience", experience);
    }

    private boolean pay(String key, long amount) throws JSONException {
        if (player.getLong(key) < amount) {
            return false;
        }
        player.put(key, player.getLong(key) - amount);
        return true;
    }

    private void add(String key, long amount) throws JSONException {
        player.put(key, player.getLong(key) + amount);
    }

    private static JSONObject find(List<JSONObject> list, String key, int value) {
        for (JSONObject o : list) {
            if (o.optInt(key) == value) {
                return o;
            }
        }
        throw new IllegalArgumentException("no " + key + " " + value);
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String k : keys) {
            o.remove(k);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
