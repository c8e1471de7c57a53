/*
 * Each test starts a new player's farm through GameHost, taps the cells where host.server places
 * each building, and then checks both the requests that host.server recorded and the client's
 * app().user state. The helpers at the bottom play the mini-games through real touches.
 * playUntilHarvested drags gems on the visible GemsGrid, using settled to wait for a still 8x8
 * board and findMove with rowAt to pick a swap. catchButterflies taps the butterflies that
 * GarbageScreen asks for until the clean-up request is sent. Many tests count requests after
 * host.run to prove that a refused action sent nothing.
 */
package mobi.melvanex.mafarm;

import static mobi.melvanex.mafarm.host.GameHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.melvanex.mafarm.gemsgrid.Gem;
import mobi.melvanex.mafarm.gemsgrid.GemsGrid;
import mobi.melvanex.mafarm.host.GameHost;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.screens.Animal;
import mobi.melvanex.mafarm.screens.GameScreen;
import mobi.melvanex.mafarm.screens.GarbageScreen;
import mobi.melvanex.mafarm.screens.HarvestScreen;

/** The farm screen's jobs, driven as a user drives them, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {
    // where the game server stand-in puts the new player's buildings
    private static final int[] RIPE_FIELD = {11, 11};
    private static final int[] GROWING_FIELD = {12, 12};
    private static final int[] EXCHANGE = {10, 12};
    private static final int[] LABOR_MARKET = {12, 10};
    private static final int[] GARBAGE = {11, 13};
    private static final int[] FLOWERBED = {13, 11};
    private static final int[] HELP_NEIGHBORS = {12, 14};
    private static final int[] WINDMILL = {13, 13};
    private static final int[] HYDROPONICS = {14, 12};
    private static final int[] SCARECROW = {10, 11};
    private static final int[] QUESTS = {11, 10};
    private static final int[] GUILD = {12, 13};
    private static final int[] GUILD_SELECTION = {13, 12};
    private static final int[] GOSZAKAZ = {11, 12};
    private static final int[] DECORATION = {12, 11};
    /**
     * A free cell in the starting farm: tests build on it and drag onto it, so the other cells
     * must not cover it.
     */
    private static final int[] EMPTY_LAND = {10, 13};

    /**
     * Taps the cell's on-screen spot, then runs five frames so the menu or screen the tap opens is
     * laid out before the caller looks for its labels.
     */
    private static void tap(GameHost host, int[] cell) {
        host.tapCell(cell[0], cell[1]);
        host.frames(5);
    }


    /**
     * Dragging from x 500 to x 300 moves the finger left, which must move the camera right. The
     * first pinch must lower camera.zoom, and the second pinch, with its arguments reversed,
     * undoes it before the cell taps.
     */
    @Test
    public void panZoomAndSelectingACell() {
        GameHost host = GameHost.startOnFarm();
        OrthographicCamera camera = (OrthographicCamera) GameHost.field(app().gameScreen, GameScreen.class, "camera");
        float x = camera.position.x;
        host.drag(500, 640, 300, 640, 0);
        assertTrue(camera.position.x > x);

        float zoom = camera.zoom;
        host.pinch(100, 300);
        assertTrue(camera.zoom < zoom);
        host.pinch(300, 100);

        // The first tap on empty land opens the Build menu and a second tap on the same cell
        // closes it; tapping a field opens that field's own menu instead.
        tap(host, EMPTY_LAND);
        assertTrue(host.shows("Build"));
        tap(host, EMPTY_LAND);
        assertFalse(host.shows("Build"));
        tap(host, GROWING_FIELD);
        assertTrue(host.shows("Upgrade field"));
    }

    /**
     * The first field costs 100 and is bought at once. Once host.server raises the price to 12000,
     * the label reads 12.0k and the purchase waits for a Yes.
     */
    @Test
    public void buildingAFieldThatCostsMuchAsksFirst() {
        GameHost host = GameHost.startOnFarm();
        tap(host, EMPTY_LAND);
        host.tap("100");
        Map<String, String> bought = host.lastRequest("/buyBuilding");
        assertEquals("1", bought.get("type"));
        assertEquals("10", bought.get("x"));
        assertEquals("13", bought.get("y"));
        // The bought field is added to app().user at once, making three.
        assertEquals(3, app().user.getFields().size());

        // leaveAndReturn lets the farm pick up the changed coins and price from host.server; 50000
        // coins cover the 12000 price, so only the confirmation is left to pass.
        host.server.set("coins", 50_000);
        host.server.set("nextFieldPrice", 12_000);
        host.leaveAndReturn();
        // Cell 11,14 is another empty cell, since 10,13 now holds the field just bought.
        tap(host, new int[]{11, 14});
        host.tap("12.0k");
        assertTrue(host.shows("Do you want to buy a field?"));
        host.tap("No");
        // After a 300 ms wait there is still only one /buyBuilding, which proves that No sent
        // nothing.
        host.run(300);
        assertEquals(1, host.server.requests("/buyBuilding").size());
        host.tap("12.0k");
        host.tap("Yes");
        assertEquals("14", host.lastRequest("/buyBuilding").get("y"));
    }

    @Test
    public void fieldChoosesItsPlantAndUpgrades() {
        GameHost host = GameHost.startOnFarm();
        tap(host, GROWING_FIELD);
        assertTrue(host.shows("Upgrade field"));
        host.tap(app().getPlantTexture(1));
        Map<String, String> changed = host.lastRequest("/changePlant");
        assertEquals("1", changed.get("plant"));
        host.tap("Upgrade field");
        // The upgrade charges leaves, bringing them down to 50, and raises the second field of
        // getFields() to level 2.
        host.untilRequests("/upgradeBuilding", 1);
        assertEquals(50, app().user.leafs);
        assertEquals(2, app().user.getFields().get(1).level);
        host.tap("Upgrade field");
        host.run(300);
        assertEquals("the upgrade costs more leaves than the player has", 1, host.server.requests("/upgradeBuilding").size());
    }

    /**
     * The flowerbed pays out as soon as it is tapped, with no button: rubies go from 50 to 53 and
     * the daily reward is used up.
     */
    @Test
    public void flowerbedGivesItsRubiesAndPlantsAllFields() {
        GameHost host = GameHost.startOnFarm();
        tap(host, FLOWERBED);
        host.untilRequests("/collectRubies", 1);
        assertEquals(53, app().user.rubies);
        assertEquals(0, app().user.dailyRewardAvailable);
        host.tap("Plant all fields");
        host.untilRequests("/loadSelectionInfo", 1);
        assertTrue(host.shows("Choose a plant to seed"));
        host.tap(app().getPlantTexture(1));
        assertEquals("1", host.lastRequest("/plantAllFields").get("plant"));
        // Every field, not only the tapped one, must now carry plant 1.
        for (Building field : app().user.getFields()) {
            assertEquals(1, field.plant);
        }
    }

    /**
     * A ripe field opens the match-3 harvest screen with a goal of 3. After the reward, the
     * harvest has cost one energy (20 to 19) and paid 20 coins (500 to 520), and the field is no
     * longer ready.
     */
    @Test
    public void harvestingARipeFieldPlaysTheMatchAndRewards() {
        GameHost host = GameHost.startOnFarm();
        tap(host, RIPE_FIELD);
        assertEquals(app().harvestScreen, host.screen());
        assertTrue(host.shows("/ 3"));
        playUntilHarvested(host, "Your reward");
        host.tap("OK");
        host.until("the farm", () -> host.screen() == app().gameScreen);
        assertEquals(19, app().user.energy);
        assertEquals(520, app().user.coins);
        assertFalse(app().user.getBuilding(Building.FIELD).isReady());
    }

    /**
     * The lock is set only after the harvest screen opens, so the round starts normally and
     * host.server refuses it at the end. The coins stay at 500, and OK leads straight back to the
     * farm.
     */
    @Test
    public void aFieldHarvestedMeanwhileGivesNothingAndClosesWithoutTheBonus() {
        GameHost host = GameHost.startOnFarm();
        host.server.set("playBonusType", 2);
        tap(host, RIPE_FIELD);
        host.server.lockedBuildingId = host.server.building(Building.FIELD).optInt("id");
        playUntilHarvested(host, "Someone has already harvested this field");
        host.tap("OK");
        host.until("the farm", () -> host.screen() == app().gameScreen);
        assertEquals(500, app().user.coins);
    }

    /**
     * A field locked by someone else is refused by /lockOneBuilding, and OK reloads the profile.
     * With zero energy the client refuses on its own, so /lockOneBuilding is still counted once.
     */
    @Test
    public void harvestIsRefusedWhenLockedOrOutOfEnergy() {
        GameHost host = GameHost.startOnFarm();
        host.server.lockedBuildingId = host.server.building(Building.FIELD).optInt("id");
        tap(host, RIPE_FIELD);
        host.untilRequests("/lockOneBuilding", 1);
        assertTrue(host.shows("Someone is already harvesting this field"));
        host.tap("OK");
        host.untilRequests("/getProfile", 1);

        host.server.set("energy", 0);
        host.leaveAndReturn();
        tap(host, RIPE_FIELD);
        assertTrue(host.shows("Not enough energy"));
        assertEquals(1, host.server.requests("/lockOneBuilding").size());
    }

    /**
     * Cleaning garbage opens the butterfly mini-game. Once catchButterflies has got /garbageClean
     * sent, the garbage building is gone and coins rise from 500 to 525.
     */
    @Test
    public void cleaningGarbageCatchesButterflies() {
        GameHost host = GameHost.startOnFarm();
        tap(host, GARBAGE);
        assertEquals(app().garbageScreen, host.screen());
        assertTrue(host.shows("Catch the butterflies"));
        catchButterflies(host);
        host.untilRequests("/garbageClean", 1);
        assertTrue(host.shows("Your reward"));
        host.tap("OK");
        host.until("the farm", () -> host.screen() == app().gameScreen);
        assertNull(app().user.getBuilding(Building.GARBAGE));
        assertEquals(525, app().user.coins);
    }

    /**
     * With zero energy the tap never leaves the farm, and the refusal shows on the game screen.
     */
    @Test
    public void garbageNeedsEnergy() {
        GameHost host = GameHost.startOnFarm();
        host.server.set("energy", 0);
        host.leaveAndReturn();
        tap(host, GARBAGE);
        assertEquals(app().gameScreen, host.screen());
        assertTrue(host.shows("Not enough energy"));
    }

    /**
     * Ten rubies buy 1200 coins here: rubies go from 50 to 40 and coins from 500 to 1700. A
     * 100-ruby trade is blocked on the client, so the request count stays at one.
     */
    @Test
    public void exchangeOfficeTradesRubiesForCoins() {
        GameHost host = GameHost.startOnFarm();
        tap(host, EXCHANGE);
        host.tap("10");
        assertEquals("10", host.lastRequest("/exchangeRubies").get("rubies"));
        assertEquals(40, app().user.rubies);
        assertEquals(1700, app().user.coins);
        host.tap("100");
        host.run(300);
        assertEquals("100 rubies are more than the player has", 1, host.server.requests("/exchangeRubies").size());
    }

    /**
     * The 20 label is the coin price of 10 energy: energy goes from 20 to 30 and coins from 500 to
     * 480.
     */
    @Test
    public void windmillSellsEnergyAndSpeedsUpHarvest() {
        GameHost host = GameHost.startOnFarm();
        tap(host, WINDMILL);
        host.tap("20");
        assertEquals("10", host.lastRequest("/buyEnergy").get("amount"));
        assertEquals(30, app().user.energy);
        assertEquals(480, app().user.coins);

        // Speeding up costs 2 rubies (50 to 48) and makes every field ready at once.
        tap(host, WINDMILL);
        host.tap("Speed up harvest for");
        host.untilRequests("/speedUpHarvest", 1);
        assertEquals(48, app().user.rubies);
        for (Building field : app().user.getFields()) {
            assertTrue(field.isReady());
        }
    }

    /**
     * The price starts at 5: minus sends 4 and plus sends 5 again. Tapping the price opens text
     * entry, where 7 is sent and a non-numeric entry is dropped, so there are three /setHelpPrice
     * requests in all.
     */
    @Test
    public void laborMarketSetsThePriceAndPaysOut() {
        GameHost host = GameHost.startOnFarm();
        tap(host, LABOR_MARKET);
        host.tap(app().minus);
        assertEquals("4", host.lastRequest("/setHelpPrice").get("price"));
        host.tap(app().plus);
        host.untilRequests("/setHelpPrice", 2);
        assertEquals(5, app().user.helpPrice);
        host.tap("5");
        host.type("7", true);
        assertEquals("7", host.lastRequest("/setHelpPrice").get("price"));
        host.tap("7");
        host.type("seven", true);
        host.run(300);
        assertEquals(3, host.server.requests("/setHelpPrice").size());

        // Pay moves the 40 buffered coins into the balance (500 to 540) and empties the buffer.
        host.tap("Pay");
        host.untilRequests("/acceptBufferedValues", 1);
        assertEquals(540, app().user.coins);
        assertEquals(0, app().user.bufferedCoins);
    }

    /**
     * Opening mutual assistance first locks the neighbours' buildings; Assist then locks building
     * 2002 alone and opens its harvest.
     */
    @Test
    public void helpingANeighbourHarvestsTheirField() {
        GameHost host = GameHost.startOnFarm();
        tap(host, HELP_NEIGHBORS);
        host.untilRequests("/lockBuildings", 1);
        assertTrue(host.shows("Mutual assistance"));
        host.tap(host.label("Assist"));
        assertEquals("2002", host.lastRequest("/lockOneBuilding").get("building"));
        host.until("the harvest", () -> host.screen() == app().harvestScreen);
    }

    /**
     * The free scarecrow bonus sends price 0 and gives 10 percent. The paid one sends price 1,
     * raises the bonus to 30 percent and costs 5 rubies (50 to 45). Hydroponics bought the same
     * way gives 25 percent.
     */
    @Test
    public void scarecrowAndHydroponicsBonusesFreeAndPaid() {
        GameHost host = GameHost.startOnFarm();
        tap(host, SCARECROW);
        host.tap("Free");
        assertEquals("0", host.lastRequest("/scarecrowBonus").get("price"));
        assertTrue(app().user.isScarecrowActive());
        assertEquals(10, app().user.scarecrowPercent);
        host.tap("For rubies");
        host.untilRequests("/scarecrowBonus", 2);
        assertEquals("1", host.lastRequest("/scarecrowBonus").get("price"));
        assertEquals(30, app().user.scarecrowPercent);
        assertEquals(45, app().user.rubies);

        tap(host, HYDROPONICS);
        host.tap("For rubies");
        assertEquals("1", host.lastRequest("/hydroponicsBonus").get("price"));
        assertTrue(app().user.isHydroponicsActive());
        assertEquals(25, app().user.hydroponicsPercent);
    }

    /**
     * Donating 5 rubies raises guildRubies from 150 to 155. Each page button shows the WebView
     * layout with a fixed RemoteCallConfig URL, and pressBack hides it before the next building is
     * tapped.
     */
    @Test
    public void guildDonatesAndOpensItsPages() {
        GameHost host = GameHost.startOnFarm();
        tap(host, GUILD);
        host.tap("5");
        assertEquals("5", host.lastRequest("/donateRubiesToGuild").get("rubies"));
        assertEquals(155, app().user.guildRubies);
        host.tap("Guild page");
        host.frames(3);
        assertEquals(RemoteCallConfig.GUILD_URL, shadowOf(webView(host)).getLastLoadedUrl());
        host.pressBack();

        tap(host, GOSZAKAZ);
        // Get pays the order reward of 10 rubies, 50 to 60.
        host.tap("Get");
        host.untilRequests("/acceptGoszakazReward", 1);
        assertEquals(60, app().user.rubies);
        host.tap("Order rating");
        host.frames(3);
        assertEquals(RemoteCallConfig.GOSZAKAZ_RATING_URL, shadowOf(webView(host)).getLastLoadedUrl());
        host.pressBack();

        // With guildRole 0 the guild building offers Find a guild instead of the guild page.
        host.server.set("guildRole", 0);
        host.leaveAndReturn();
        tap(host, GUILD);
        host.tap("Find a guild");
        host.frames(3);
        assertEquals(RemoteCallConfig.GUILDS_RATING_URL, shadowOf(webView(host)).getLastLoadedUrl());
    }

    @Test
    public void guildSelectionStartsAndCompletesWithAVariant() {
        GameHost host = GameHost.startOnFarm();
        tap(host, GUILD_SELECTION);
        assertTrue(host.shows("Select a plant for selection"));
        // The button is reached by position, as the last child of the title's parent, rather than
        // by text.
        host.tap(host.label("Select a plant for selection").getParent().getChildren().peek());
        host.untilRequests("/loadSelectionInfo", 1);
        host.tap(app().getPlantTexture(3));
        host.frames(3);
        host.tap("Start selection");
        assertTrue(host.shows("Start selection?"));
        host.tap("Yes");
        assertEquals("3", host.lastRequest("/launchSelection").get("plant"));
        assertEquals(3, app().user.selectionPlant);

        // A selectionCount of 20 lets the selection be completed once the profile is reloaded.
        host.server.set("selectionCount", 20);
        host.leaveAndReturn();
        tap(host, GUILD_SELECTION);
        host.tap("Complete");
        host.untilRequests("/initSelectionVariants", 1);
        // Select with no variant chosen must send nothing. Tapping the 900% variant first makes
        // Select send variant 2 and resets the selection plant to 0.
        host.tap("Select");
        host.run(300);
        assertTrue("no variant is chosen yet", host.server.requests("/applySelectionVariant").isEmpty());
        host.tap("900%");
        host.tap("Select");
        assertEquals("2", host.lastRequest("/applySelectionVariant").get("variant"));
        assertEquals(0, app().user.selectionPlant);
    }

    /**
     * Accepting quest 1 gives 3 rubies (50 to 53). Deleting quest 2 needs a Yes, and afterwards no
     * quests remain.
     */
    @Test
    public void questsGiveRewardsAndAreDeletedAfterConfirmation() {
        GameHost host = GameHost.startOnFarm();
        tap(host, QUESTS);
        host.tap(app().accept);
        assertEquals("1", host.lastRequest("/acceptQuestReward").get("id"));
        assertEquals(53, app().user.rubies);
        host.tap(app().delete);
        assertTrue(host.shows("Remove the task?"));
        host.tap("Yes");
        assertEquals("2", host.lastRequest("/deleteQuest").get("id"));
        assertTrue(app().user.quests.isEmpty());
    }

    /**
     * Selling the decoration for 50 coins raises coins from 500 to 550 and removes it from
     * app().user.
     */
    @Test
    public void decorationIsSold() {
        GameHost host = GameHost.startOnFarm();
        tap(host, DECORATION);
        host.tap("50");
        host.untilRequests("/sellBuilding", 1);
        assertNull(app().user.getBuilding(100));
        assertEquals(550, app().user.coins);
    }

    /**
     * A drag whose last argument is 900, instead of the 0 used for panning, moves a building
     * rather than the camera. Dropping the exchange on the free cell sends /dragBuilding with
     * 10,13 and updates its y in app().user.
     */
    @Test
    public void longPressDragsABuildingToAnotherCell() {
        GameHost host = GameHost.startOnFarm();
        Vector2 from = host.cellOnStage(EXCHANGE[0], EXCHANGE[1], false);
        Vector2 to = host.cellOnStage(EMPTY_LAND[0], EMPTY_LAND[1], true);
        host.drag(from.x, from.y, to.x, to.y, 900);
        Map<String, String> moved = host.lastRequest("/dragBuilding");
        assertEquals("10", moved.get("x"));
        assertEquals("13", moved.get("y"));
        assertEquals(13, app().user.getBuilding(Building.EXCHANGE).y);
    }

    /**
     * Boar and flamingo only talk: their dialog has an OK that closes it. Each placeAnimal puts
     * the next animal on the same cell, so one tap point serves all of them. The tractor upgrade
     * costs 100 rubies and moves the offered increase from 1 to 2.
     */
    @Test
    public void animalsTalkAndTheTractorUpgrades() {
        GameHost host = GameHost.startOnFarm();
        host.placeAnimal(Animal.BOAR, 12, 12);
        Vector2 at = host.cellOnStage(12, 12, true);
        host.tap(at.x, at.y);
        assertTrue(host.describe(), app().gameScreen.isDialogActive() && host.shows("OK"));
        host.tap("OK");
        host.placeAnimal(Animal.FLAMINGO, 12, 12);
        host.tap(at.x, at.y);
        assertTrue(host.describe(), app().gameScreen.isDialogActive() && host.shows("OK"));
        host.tap("OK");
        assertFalse(app().gameScreen.isDialogActive());

        host.placeAnimal(Animal.TRACTOR, 12, 12);
        host.tap(at.x, at.y);
        assertTrue(host.shows("Increase harvest for 1"));
        host.tap(host.label("100"));
        assertEquals("100", host.lastRequest("/upgradeTractor").get("rubies"));
        assertTrue(host.shows("Increase harvest for 2"));
        host.tap("OK");

        // With the rooster end 600000 ms (ten minutes) ahead, tapping the rooster offers a video.
        host.server.set("roosterEnd", System.currentTimeMillis() + 600_000);
        host.leaveAndReturn();
        host.placeAnimal(Animal.ROOSTER, 12, 12);
        host.tap(at.x, at.y);
        assertTrue(host.shows("Watch a video"));
    }

    /**
     * Both dialogs appear on their own after leaveAndReturn reloads the profile: a higher level
     * brings New level, and updateRequired brings the request to update.
     */
    @Test
    public void levelUpAndUpdateRequiredDialogs() {
        GameHost host = GameHost.startOnFarm();
        host.server.set("level", 2);
        host.leaveAndReturn();
        assertTrue(host.shows("New level!"));
        host.tap("OK");
        assertFalse(host.shows("New level!"));

        host.server.updateRequired = true;
        host.leaveAndReturn();
        assertTrue(host.shows("Please update the game"));
    }

    /**
     * Fails the test if the layout is hidden; otherwise returns the WebView that the layout holds
     * as its first child.
     */
    private static WebView webView(GameHost host) {
        ViewGroup layout = host.activity.findViewById(R.id.webViewLayout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        return (WebView) layout.getChildAt(0);
    }

    /** Plays the match-3 round: swaps two gems that line up three of the field's plant, or any three. */
    private static void playUntilHarvested(GameHost host, String dialogText) {
        // The round gets 45 seconds of wall-clock time; each pass either makes one swap or waits,
        // and the loop ends only when dialogText appears.
        long end = System.currentTimeMillis() + 45_000;
        while (!host.shows(dialogText)) {
            assertTrue("the harvest did not finish; " + host.describe(), System.currentTimeMillis() < end);
            GemsGrid grid = null;
            // The grid is looked up again on every pass, keeping the last visible GemsGrid found;
            // it stays null when none is shown.
            for (Actor actor : GameHost.visible(host.screen().getRoot(), new java.util.ArrayList<>())) {
                if (actor instanceof GemsGrid) {
                    grid = (GemsGrid) actor;
                }
            }
            Gem[][] gems = settled(grid);
            int[] move = gems == null ? null : findMove(gems);
            // No swap is tried while gems are still moving or when no swap makes a row; the board
            // is read again 200 ms later.
            if (move == null) {
                host.run(200);
                continue;
            }
            Gem gem = gems[move[0]][move[1]];
            Vector2 c = GameHost.center(gem);
            float size = gem.getWidth();
            long down = android.os.SystemClock.uptimeMillis();
            // The finger goes down on the gem, then moves one gem width toward the neighbour in
            // four quarter steps with a frame after each. For a width of 80 and dy 1, it travels
            // 20, 40, 60 and 80 along y.
            host.touch(MotionEvent.ACTION_DOWN, c.x, c.y, down);
            host.frames(2);
            for (int i = 1; i <= 4; i++) {
                host.touch(MotionEvent.ACTION_MOVE, c.x + move[2] * size * i / 4, c.y + move[3] * size * i / 4, down);
                host.frame();
            }
            host.touch(MotionEvent.ACTION_UP, c.x + move[2] * size, c.y + move[3] * size, down);
            // 1500 ms lets the swap, the clearing and the falling play out before the board is
            // read again.
            host.run(1500);
        }
    }

    private static Gem[][] settled(GemsGrid grid) {
        // Returns null whenever the board cannot be read: no grid, no gems, a child that is not a
        // Gem, a gem still running actions, or a gem off the 8x8 grid.
        if (grid == null || grid.getChildren().isEmpty()) {
            return null;
        }
        // The cell size is the first gem's width, so all gems are taken to be that wide.
        float size = ((Gem) grid.getChildren().first()).getWidth();
        // Cells that no gem covers stay null.
        Gem[][] gems = new Gem[8][8];
        for (Actor actor : grid.getChildren()) {
            if (!(actor instanceof Gem) || actor.hasActions()) {
                return null;
            }
            // Positions are rounded to cells. With size 80, a gem at x 161 gives round(2.0125) =
            // 2, and being 1 pixel off still counts as aligned; only the x offset is held to the
            // 1-pixel limit.
            int x = Math.round(actor.getX() / size);
            int y = Math.round(actor.getY() / size);
            if (x < 0 || y < 0 || x >= 8 || y >= 8 || Math.abs(actor.getX() - x * size) > 1) {
                return null;
            }
            gems[x][y] = (Gem) actor;
        }
        return gems;
    }

    /** {x, y, dx, dy}: a swap that makes a row of three, the harvested plant's first. */
    private static int[] findMove(Gem[][] gems) {
        // The wanted plant is read from the harvest screen, or is 0 when there is none.
        int plant = app().harvestScreen == null ? 0 : (int) GameHost.field(app().harvestScreen, HarvestScreen.class, "plant");
        // Holds the first swap that makes any row; it is returned only if no swap makes a row of
        // the plant.
        int[] any = null;
        for (int x = 0; x < gems.length; x++) {
            for (int y = 0; y < gems[x].length; y++) {
                // Only the right and up neighbours are tried, since the left and down swaps are
                // the same pairs seen from the other gem.
                for (int[] d : new int[][]{{1, 0}, {0, 1}}) {
                    int nx = x + d[0];
                    int ny = y + d[1];
                    if (nx >= gems.length || ny >= gems[0].length || gems[x][y] == null || gems[nx][ny] == null) {
                        continue;
                    }
                    // A fresh type table for each candidate keeps earlier trial swaps from piling
                    // up.
                    int[][] t = types(gems);
                    int a = t[x][y];
                    t[x][y] = t[nx][ny];
                    t[nx][ny] = a;
                    // A row made at the first cell wins over one at the second, and -1 means no
                    // row. For types 2, 2, 5, 2 along x, swapping the last two gives 2, 2, 2, 5,
                    // and rowAt at the third cell counts three 2s.
                    int made = rowAt(t, x, y) > 0 ? t[x][y] : rowAt(t, nx, ny) > 0 ? t[nx][ny] : -1;
                    if (made == plant) {
                        return new int[]{x, y, d[0], d[1]};
                    }
                    if (made > 0 && any == null) {
                        any = new int[]{x, y, d[0], d[1]};
                    }
                }
            }
        }
        return any;
    }


    /**
     * Copies the gem types into a table where empty cells are -1, so an empty cell only lines up
     * with other empty cells.
     */
    private static int[][] types(Gem[][] gems) {
        int[][] t = new int[gems.length][gems[0].length];
        for (int x = 0; x < gems.length; x++) {
            for (int y = 0; y < gems[0].length; y++) {
                t[x][y] = gems[x][y] == null ? -1 : gems[x][y].type;
            }
        }
        return t;
    }

    /**
     * Counts equal types outward from x,y, left and right and then down and up; returns the type
     * when either run reaches three, else 0. A row of type 0 therefore also returns 0, the same as
     * no row.
     */
    private static int rowAt(int[][] t, int x, int y) {
        int type = t[x][y];
        int h = 1;
        for (int i = x - 1; i >= 0 && t[i][y] == type; i--) h++;
        for (int i = x + 1; i < t.length && t[i][y] == type; i++) h++;
        int v = 1;
        for (int j = y - 1; j >= 0 && t[x][j] == type; j--) v++;
        for (int j = y + 1; j < t[0].length && t[x][j] == type; j++) v++;
        return h >= 3 || v >= 3 ? type : 0;
    }

    /** Touches every butterfly of the kind the screen asks for. */
    private static void catchButterflies(GameHost host) {
        // Repeats until host.server has recorded /garbageClean, within a 30-second wall-clock
        // limit.
        long end = System.currentTimeMillis() + 30_000;
        while (host.server.requests("/garbageClean").isEmpty()) {
            assertTrue("butterflies left; " + host.describe(), System.currentTimeMillis() < end);
            int wanted = (int) GameHost.field(host.screen(), GarbageScreen.class, "collectType");
            for (Actor actor : GameHost.visible(host.screen().getRoot(), new java.util.ArrayList<>())) {
                // Butterflies are matched by simple class name and their type field; the getStage
                // check skips one already taken off the stage.
                if (actor.getClass().getSimpleName().equals("Butterfly") && (int) GameHost.field(actor, actor.getClass(), "type") == wanted
                        && actor.getStage() != null) {
                    Vector2 c = GameHost.center(actor);
                    long down = android.os.SystemClock.uptimeMillis();
                    // A press and a release at the same point, with a frame after each, make one
                    // tap.
                    host.touch(MotionEvent.ACTION_DOWN, c.x, c.y, down);
                    host.frame();
                    host.touch(MotionEvent.ACTION_UP, c.x, c.y, down);
                    host.frame();
                    // After one tap the loop rescans the actors, since a caught butterfly may
                    // change what is on screen.
                    break;
                }
            }
        }
    }
}
