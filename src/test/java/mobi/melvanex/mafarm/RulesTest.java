/*
 * Runs the game under Robolectric through GameHost to check the rules other code leans on. Server
 * packets merge into the user and raise a level-up dialog, and billing sends every owned purchase
 * but acknowledges only credited ones. It also covers translation placeholders, gem sets and
 * grids, map groups and tiles, number and time formats, and saved settings. Most tests call
 * GameHost.startOnFarm() before using app() or game classes; the translator and gem-set tests
 * build their objects alone.
 */
package mobi.melvanex.mafarm;

import static mobi.melvanex.mafarm.host.GameHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.gemsgrid.Gem;
import mobi.melvanex.mafarm.gemsgrid.GemsGrid;
import mobi.melvanex.mafarm.host.GameHost;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.Settings;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.FileUtil;
import mobi.melvanex.mafarm.util.MapWrapperWithLand;
import mobi.melvanex.mafarm.util.NumberUtil;
import mobi.melvanex.mafarm.util.TimeUtil;

/** The rules that the jobs rest on, in the game as it runs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void packetKeepsAbsentFieldsAndShowsLevelUpOnlyAfterTheFirstLevel() {
        GameHost host = GameHost.startOnFarm();
        String nick = app().user.nick;
        // Only coins is in the JSON. The asserts below show that absent fields keep the farm's
        // values, with rubies at 50, the nick unchanged and levelBuffer at 1.
        NetworkPacket packet = NetworkPacket.json.fromJson(NetworkPacket.class, "{coins: 7}");
        packet.applyToApplication();
        assertEquals(7, app().user.coins);
        assertEquals(50, app().user.rubies);
        assertEquals(nick, app().user.nick);
        assertEquals(1, app().user.levelBuffer);

        // With levelBuffer reset to 0, level 4 is recorded but opens no level-up dialog, as the
        // first level seen.
        app().user.levelBuffer = 0;
        NetworkPacket.json.fromJson(NetworkPacket.class, "{level: 4}").applyToApplication();
        assertEquals(4, app().user.levelBuffer);
        assertFalse(app().gameScreen.isDialogActive());

        // The same level again opens nothing. Only the rise from 4 to 5 does, and the unknown key
        // is skipped instead of failing the parse.
        NetworkPacket.json.fromJson(NetworkPacket.class, "{level: 4}").applyToApplication();
        assertFalse(app().gameScreen.isDialogActive());
        NetworkPacket.json.fromJson(NetworkPacket.class, "{level: 5, unknownField: 1}").applyToApplication();
        assertEquals(5, app().user.levelBuffer);
        assertTrue(app().gameScreen.isDialogActive());
    }

    @Test
    public void billingSendsEachPurchaseAndAcknowledgesOnlyWhatTheServerCredits() {
        GameHost host = GameHost.startOnFarm();
        // A null purchase list converts to an empty list.
        assertTrue(BillingUtil.convertPurchases(null).isEmpty());
        Purchase bought = new Purchase("o-1", "mobi.melvanex.mafarm.ruby.45", "t-1", Purchase.PurchaseState.PURCHASED, false);
        Purchase acknowledged = new Purchase("o-2", "mobi.melvanex.mafarm.ruby.15", "t-2", Purchase.PurchaseState.PURCHASED, true);
        Purchase pending = new Purchase("o-3", "mobi.melvanex.mafarm.ruby.15", "t-3", Purchase.PurchaseState.PENDING, false);
        GooglePurchase converted = BillingUtil.convertPurchases(Collections.singletonList(bought)).get(0);
        assertEquals("o-1", converted.getOrderId());
        assertEquals("mobi.melvanex.mafarm.ruby.45", converted.getProductId());
        assertEquals("t-1", converted.getToken());

        BillingClient.acknowledgedTokens.clear();
        BillingClient.consumedTokens.clear();
        // Three purchases: one bought and unacknowledged, one already acknowledged, one pending.
        // All three tokens reach /androidBuyRubies, only t-1 is acknowledged, and only t-1 and t-2
        // are consumed, so the pending t-3 gets neither.
        BillingClient.testOwnedPurchases.addAll(Arrays.asList(bought, acknowledged, pending));
        // Leaving the game and coming back makes it query owned purchases, and the test waits for
        // the request that follows.
        host.leaveAndReturn();
        host.untilRequests("/androidBuyRubies", 1);
        // Cleared so that later returns to the game do not send these purchases again.
        BillingClient.testOwnedPurchases.clear();
        String sent = host.server.requests("/androidBuyRubies").get(0).get("purchaseListJson");
        assertTrue(sent, sent.contains("t-1") && sent.contains("t-2") && sent.contains("t-3"));
        assertEquals(Collections.singletonList("t-1"), BillingClient.acknowledgedTokens);
        assertEquals(Arrays.asList("t-1", "t-2"), BillingClient.consumedTokens);

        // A product the server does not credit is still sent, but it is left neither acknowledged
        // nor consumed.
        BillingClient.testOwnedPurchases.add(new Purchase("o-4", "other.product", "t-4", Purchase.PurchaseState.PURCHASED, false));
        host.leaveAndReturn();
        host.untilRequests("/androidBuyRubies", 2);
        BillingClient.testOwnedPurchases.clear();
        assertFalse("an uncredited purchase stays unacknowledged", BillingClient.acknowledgedTokens.contains("t-4"));
        assertFalse(BillingClient.consumedTokens.contains("t-4"));
    }

    @Test
    public void translatorFillsParametersInOrder() {
        Translator translator = new Translator(RuntimeEnvironment.getApplication());
        // Parameters beyond the placeholders are dropped, and a missing one leaves the $
        // placeholder as it stands.
        assertEquals("Level 3", translator.getLocalizedString(TranslateWord.LEVEL, "3"));
        assertEquals("Level 3", translator.getLocalizedString(TranslateWord.LEVEL, "3", "9"));
        assertEquals("Level $", translator.getLocalizedString(TranslateWord.LEVEL));
        assertTrue(translator.getLocalizedString(TranslateWord.ALREADY_BOUND_TO_EMAIL, "12").contains("player 12."));
        assertEquals("Close", translator.getLocalizedString(TranslateWord.CLOSE, "ignored"));
    }

    @Test
    public void gemSetTakesOnePlantOfEachColour() {
        // set[0] is the plant passed first. Every plant drawn from the pool is positive, unique
        // and removed from the pool.
        List<Integer> pool = new ArrayList<>(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
        int[] set = GameConfig.generateGemSet(1, pool);
        assertEquals(1, set[0]);
        Set<Integer> chosen = new HashSet<>();
        for (int plant : set) {
            assertTrue(plant > 0);
            assertTrue(chosen.add(plant));
            assertFalse(pool.contains(plant));
        }
        // With a single plant left to draw, the later slots stay 0, as small[4] shows.
        int[] small = GameConfig.generateGemSet(1, new ArrayList<>(Collections.singletonList(2)));
        assertEquals(0, small[4]);
    }

    @Test
    public void gemsGridCountsEachGemOnceAndFillsTheBonus() {
        GameHost.startOnFarm();
        final List<Gem> counted = new ArrayList<>();
        final int[] bonuses = {0};
        // The subclass records each counted gem and each bonus rise in place of the game's own
        // handlers.
        GemsGrid grid = new GemsGrid(8, 8, 10) {
            @Override
            protected void countGem(Gem gem) {
                counted.add(gem);
            }

            @Override
            protected void bonusIncreased() {
                bonuses[0]++;
            }
        };
        // With one colour on an 8 by 8 grid, processing counts all 64 gems once each, fills the
        // bonus and leaves getBonus() at 0.
        grid.init(new int[]{4}, 4);
        grid.processGrid();
        assertEquals(64, counted.size());
        assertEquals(64, new HashSet<>(counted).size());
        assertTrue(grid.isBonusFullFlag());
        assertEquals(0, grid.getBonus());

        counted.clear();
        GemsGrid mixed = new GemsGrid(8, 8, 10) {
            @Override
            protected void countGem(Gem gem) {
                counted.add(gem);
            }
        };
        // With five colours the new grid holds no matches, so nothing is counted and the bonus
        // stays unfilled.
        mixed.init(new int[]{1, 2, 3, 4, 5}, 1);
        mixed.processGrid();
        assertTrue("a new grid is made without rows", counted.isEmpty());
        assertFalse(mixed.isBonusFullFlag());
    }

    @Test
    public void mapWrapperShowsOneGroupAndReadsItsLandAndConfigTiles() {
        GameHost.startOnFarm();
        // The map opens on group 1, where cell 12,12 is land and cell 1,1 is not.
        MapWrapperWithLand map = new MapWrapperWithLand(new TmxMapLoader().load("maps/farm2.tmx"));
        assertEquals(1, map.getGroup());
        int land1 = map.getAllLandCellsCoordinates().size();
        assertTrue(map.isLand(12, 12));
        assertFalse(map.isLand(1, 1));

        // Group 21 has more land than group 1, and only the layer named group21 stays visible
        // among the group layers.
        map.setGroup(21);
        assertEquals(21, map.getGroup());
        assertTrue(map.getAllLandCellsCoordinates().size() > land1);
        for (MapLayer layer : map.map.getLayers()) {
            if (layer instanceof MapGroupLayer) {
                assertEquals(layer.getName().equals("group21"), layer.isVisible());
            }
        }
        // Asking for group 22 leaves the map on group 21.
        map.setGroup(22);
        assertEquals(21, map.getGroup());

        assertNotNull(map.selectedTile);
        assertNotNull(map.readyFieldTile);
        assertNotNull(map.getBuildingTile(13));
        // Ids 13 and 142 resolve to tiles and 14 to none. Id 105 resolves to the sixth tile of
        // Decoration1, counted from that set's firstgid.
        assertNotNull(map.getBuildingTile(142));
        assertNull(map.getBuildingTile(14));
        assertSame(map.map.getTileSets().getTileSet("Decoration1").getTile(
                map.map.getTileSets().getTileSet("Decoration1").getProperties().get("firstgid", Integer.class) + 5),
                map.getBuildingTile(105));
    }

    @Test
    public void numbersTimesAndSettingsAreFormattedAndKept() {
        GameHost.startOnFarm();
        // Values below 1000 print as they are, and larger ones are cut, not rounded, to k or m:
        // 1599 gives 1.5k and 1,234,567 gives 1.23m. -5000 stays as it is.
        assertEquals("999", NumberUtil.toHumanFormat(999));
        assertEquals("1.0k", NumberUtil.toHumanFormat(1000));
        assertEquals("1.5k", NumberUtil.toHumanFormat(1599));
        assertEquals("1.23m", NumberUtil.toHumanFormat(1_234_567));
        assertEquals("-5000", NumberUtil.toHumanFormat(-5000));
        // At most two units are shown, so 1h 1m 5s prints as 1h 1m, the short form keeps only 1h,
        // and two days print as 2d.
        assertEquals("1h 1m", TimeUtil.formatTime(TimeUtil.HOUR_MILLIS + TimeUtil.MINUTE_MILLIS + 5 * TimeUtil.SECOND_MILLIS));
        assertEquals("1h", TimeUtil.formatTimeShort(TimeUtil.HOUR_MILLIS + TimeUtil.MINUTE_MILLIS));
        assertEquals("2d", TimeUtil.formatTime(2 * TimeUtil.DAY_MILLIS));

        // Deleting the file first makes loadSettings start from defaults, with sound and music on.
        Gdx.files.local("settings.txt").delete();
        Settings fresh = FileUtil.loadSettings();
        assertTrue(fresh.soundOn && fresh.musicOn);
        fresh.musicOn = false;
        fresh.email = "a@b.c";
        // Saving twice must still load back the changed values.
        FileUtil.saveSettings(fresh);
        FileUtil.saveSettings(fresh);
        Settings loaded = FileUtil.loadSettings();
        assertFalse(loaded.musicOn);
        assertEquals("a@b.c", loaded.email);
    }
}
