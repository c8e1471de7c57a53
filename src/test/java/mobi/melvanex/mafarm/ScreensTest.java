/*
 * Drives the settings, shop, email-binding, tutorial and achievements screens through GameHost as
 * a player would: tapping, typing and pressing back. It checks both what the screens show and the
 * requests the test server records. Each test starts its own farm, and most open settings through
 * openSettings, which waits for the /getProfile request before handing control back.
 */
package mobi.melvanex.mafarm;

import static mobi.melvanex.mafarm.host.GameHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.melvanex.mafarm.host.GameHost;

/** Settings, email, shop, tutorial and achievements screens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static GameHost openSettings() {
        // Tapping the settings icon sends /getProfile, and waiting for it means each test acts on
        // a loaded screen.
        GameHost host = GameHost.startOnFarm();
        host.tap(app().settings);
        host.untilRequests("/getProfile", 1);
        return host;
    }


    @Test
    public void soundAndMusicTogglesAreKeptAcrossARestart() {
        GameHost host = openSettings();
        host.tap(app().soundOn);
        host.tap(app().melodyOn);
        assertFalse(app().userSettings.soundOn);
        assertFalse(app().userSettings.musicOn);
        assertFalse(app().theme.isPlaying());
        // The toggles are written to settings.txt at once, which is why a fresh startOnFarm reads
        // them back as off.
        assertTrue(Gdx.files.local("settings.txt").readString().contains("soundOn:false"));

        GameHost.startOnFarm();
        assertFalse(app().userSettings.soundOn);
        assertFalse(app().userSettings.musicOn);
    }

    @Test
    public void nickIsTypedAndCancellingSendsNothing() {
        GameHost host = openSettings();
        host.tap("Change nick");
        // false cancels the input, and 300 ms later no /saveNick has been sent.
        host.type("Bob", false);
        host.run(300);
        assertTrue(host.server.requests("/saveNick").isEmpty());
        host.tap("Change nick");
        host.type("Bob", true);
        assertEquals("Bob", host.lastRequest("/saveNick").get("nick"));
        assertTrue(host.shows("Nick: Bob"));
    }

    @Test
    public void changingTheMapShowsTheNextLand() {
        GameHost host = openSettings();
        int land = app().gameScreen.mapWrapper.getAllLandCellsCoordinates().size();
        // Tapping the label showing 1 sends map 1 and the label then shows 2. Back on the farm a
        // few frames later, the map wrapper is on group 2 with more land.
        host.tap("Change map: 1");
        assertEquals("1", host.lastRequest("/changeMap").get("map"));
        assertTrue(host.shows("Change map: 2"));
        host.pressBack();
        host.frames(3);
        assertEquals(2, app().gameScreen.mapWrapper.getGroup());
        assertTrue(app().gameScreen.mapWrapper.getAllLandCellsCoordinates().size() > land);
    }

    @Test
    public void shopOpensFromSettingsAndListsTheSixPacks() {
        GameHost host = openSettings();
        host.tap("Shop");
        assertEquals(app().shopScreen, host.screen());
        // The six ruby packs are listed by amount, each three times the one before.
        assertTrue(host.texts().containsAll(Arrays.asList("15", "45", "135", "405", "1215", "3645")));
        host.pressBack();
        assertEquals(app().settingsScreen, host.screen());
    }

    @Test
    public void termsOfUseOpenInTheBrowser() {
        GameHost host = openSettings();
        host.tap("Terms of use");
        host.frames(3);
        // The link opens as an ACTION_VIEW intent, read from the next activity Robolectric
        // recorded as started.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://game-server.example/terms", intent.getDataString());
    }

    @Test
    public void emailIsBoundWithTheMailedCodeAfterAWrongOne() {
        GameHost host = openSettings();
        host.tap("Bind to email");
        assertEquals(app().emailBindScreen, host.screen());
        host.tap("Enter your email");
        // An address without @ still reaches /emailRequestCode, but the refusal shows no sent
        // notice and saves no email.
        host.type("me.example.org", true);
        host.untilRequests("/emailRequestCode", 1);
        host.run(300);
        assertFalse("a refused address is not told as sent", host.shows("A secret code has been sent to your email"));
        assertNull(app().userSettings.email);
        host.tap("Enter your email");
        host.type("me@example.org", true);
        host.untilRequests("/emailRequestCode", 2);
        assertEquals("me@example.org", host.lastRequest("/emailRequestCode").get("email"));
        assertTrue(host.shows("A secret code has been sent to your email"));
        host.tap("OK");

        host.tap("Enter the code");
        host.type("wrong", true);
        host.untilRequests("/emailBind", 1);
        assertTrue(host.shows("The code is incorrect"));
        host.tap("OK");

        host.tap("Enter the code");
        // The test server keeps the code it mailed, so the test can type the right one.
        host.type(host.server.lastEmailCode, true);
        host.untilRequests("/emailBind", 2);
        assertTrue(host.shows("The account is bound to the email"));
        host.tap("OK");
        assertEquals(app().settingsScreen, host.screen());

        // After binding, the profile is fetched again and the bind option is gone.
        host.untilRequests("/getProfile", 2);
        assertFalse(host.shows("Bind to email"));
    }

    @Test
    public void emailBoundElsewhereLogsInAndTheSavedEmailIsOfferedAgain() {
        GameHost host = openSettings();
        // The test server already has this address bound to player 555.
        host.server.boundAccounts.put("old@example.org", 555);
        host.tap("Bind to email");
        host.tap("Enter your email");
        host.type("old@example.org", true);
        host.untilRequests("/emailRequestCode", 1);
        host.tap("OK");
        // Leaving and reopening the bind screen shows the address typed before.
        host.pressBack();
        host.tap("Bind to email");
        assertTrue(host.shows("old@example.org"));

        host.tap("Enter the code");
        host.type(host.server.lastEmailCode, true);
        host.untilRequests("/emailBind", 1);
        assertTrue(host.shows("already bound to player 555"));
        // Agreeing sends /emailBind again with login true, and its answer switches the user to
        // account 555.
        host.tap("Yes");
        assertEquals("true", host.lastRequest("/emailBind").get("login"));
        host.untilRequests("/emailBind", 2);
        assertEquals(555, app().user.id);
    }

    @Test
    public void tutorialRewardsACompletedTask() {
        GameHost host = GameHost.startOnFarm();
        host.tap(app().medal);
        assertEquals(app().tutorialScreen, host.screen());
        assertTrue(host.texts().containsAll(Arrays.asList("Harvest your field", "Upgrade a field")));
        // Tapping 7 sends nothing because that task is unfinished. Tapping 5 claims reward type 1,
        // raises rubies from 50 to 55 and removes the task from the list.
        host.tap(host.label("7"));
        host.run(2000);
        assertTrue("an unfinished task gives nothing", host.server.requests("/acceptTutorialReward").isEmpty());
        host.tap(host.label("5"));
        assertEquals("1", host.lastRequest("/acceptTutorialReward").get("type"));
        assertEquals(55, app().user.rubies);
        assertFalse(host.shows("Harvest your field"));
    }

    @Test
    public void achievementsLoadAndRewardAReachedOne() {
        GameHost host = GameHost.startOnFarm();
        // With the server's tasks cleared and the game re-entered, the medal opens achievements
        // instead of the tutorial.
        host.server.tasks.clear();
        host.leaveAndReturn();
        host.tap(app().medal);
        assertEquals(app().achievementsScreen, host.screen());
        host.untilRequests("/loadAchievements", 1);
        assertTrue(host.texts().containsAll(Arrays.asList("Harvest fields", "Complete selections")));
        // The first Reward button claims type 1 and adds one ruby, giving 51.
        host.tap(host.label("Reward", 0));
        assertEquals("1", host.lastRequest("/acceptAchievementsReward").get("type"));
        assertEquals(51, app().user.rubies);
    }

    @Test
    public void aClockTurnsInTheCornerOnlyWhileARequestIsActive() {
        GameHost host = GameHost.startOnFarm();
        SpriteBatch batch = (SpriteBatch) host.screen().getBatch();
        // Reads SpriteBatch's private vertex array, so the last sprite drawn in a frame can be
        // checked.
        float[] drawn = (float[]) GameHost.field(batch, SpriteBatch.class, "vertices");
        float size = app().iconSize;

        app().networkActive = true;
        int calls = batch.totalRenderCalls;
        host.frame();
        int activeCalls = batch.totalRenderCalls - calls;
        float[] first = Arrays.copyOf(drawn, 20);
        assertEquals(app().clock.getU(), first[3], 1e-5f);
        // Each libGDX sprite is 20 floats, five per corner (x, y, colour, u, v). Index 3 is the
        // first corner's u, and averaging corners 0 and 2 gives the centre, which sits pad plus
        // half an icon in from the top-right corner.
        assertEquals(host.screen().getWidth() - app().pad - size / 2, (first[0] + first[10]) / 2, 1);
        assertEquals(host.screen().getHeight() - app().pad - size / 2, (first[1] + first[11]) / 2, 1);
        host.run(200);
        // 200 ms later the vertices differ, which shows that the clock turns.
        assertFalse(Arrays.equals(first, Arrays.copyOf(drawn, 20)));

        app().networkActive = false;
        calls = batch.totalRenderCalls;
        host.frame();
        // With no request active, a frame makes one render call fewer because the clock is not
        // drawn.
        assertEquals(activeCalls - 1, batch.totalRenderCalls - calls);
    }
}
