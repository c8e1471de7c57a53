/*
 * Starts the app through GameHost and checks the parts of the launcher around the game: the
 * loading screen, the back button, the WebView layout, video rewards, error reports,
 * notifications, Google sign-in and billing. Android objects are inspected through Robolectric
 * shadows, and BillingClient is steered through its static test fields. Each test checks both the
 * requests that host.server recorded and app().user.
 */
package mobi.melvanex.mafarm;

import static mobi.melvanex.mafarm.host.GameHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.melvanex.mafarm.host.GameHost;
import mobi.melvanex.mafarm.screens.ForeignFarmScreen;
import mobi.melvanex.mafarm.screens.LoadingScreen;

/** The jobs that AndroidLauncher offers, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * A fresh start shows the loading screen on its first frame, then registers one new player
     * through /new and shows level 1, 500 coins, 50 rubies and 20 of 30 energy.
     */
    @Test
    public void startShowsLoadingThenTheNewPlayersFarm() throws IllegalAccessException {
        GameHost host = GameHost.start();
        host.frame();
        assertTrue(host.screen() instanceof LoadingScreen);
        assertTrue(host.shows("Loading"));
        host.until("the farm", () -> app().initialized && app().currentScreen == app().gameScreen && app().user.id > 0);
        host.frames(3);
        assertEquals(1, host.server.requests("/new").size());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Level 1", "500", "50", "20 / 30")));
        // Every public field of GameApplication, and every element of a public array field, must
        // be set once loading ends; the fields are read through reflection, which is why
        // IllegalAccessException is declared.
        for (java.lang.reflect.Field field : GameApplication.class.getFields()) {
            Object value = field.get(app());
            if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    assertNotNull(field.getName(), item);
                }
            }
            assertNotNull(field.getName(), value);
        }
        // Plants 1 to 81 must each have a texture.
        for (int plant = 1; plant <= 81; plant++) {
            assertNotNull("plant " + plant, app().getPlantTexture(plant));
        }
    }

    /**
     * Back leaves settings for the farm; on the farm it asks to exit, and a second back dismisses
     * the question rather than exiting.
     */
    @Test
    public void backClosesDialogThenAsksToExit() {
        GameHost host = GameHost.startOnFarm();
        host.tap(app().settings);
        assertEquals(app().settingsScreen, host.screen());
        host.pressBack();
        assertEquals(app().gameScreen, host.screen());

        host.pressBack();
        assertTrue(host.shows("Exit the game?"));
        host.pressBack();
        assertFalse(host.shows("Exit the game?"));
        assertEquals(app().gameScreen, host.screen());
    }

    /**
     * The first back is spent on the WebView's history, as one goBack with the layout still shown,
     * and the next back hides the layout. The close button hides it too.
     */
    @Test
    public void forumOpensInWebViewAndBackOrCloseHidesIt() {
        GameHost host = GameHost.startOnFarm();
        View webViewLayout = host.activity.findViewById(R.id.webViewLayout);
        host.tap(app().home);
        assertEquals(View.VISIBLE, webViewLayout.getVisibility());
        WebView webView = (WebView) ((android.view.ViewGroup) webViewLayout).getChildAt(0);
        assertEquals("http://forum.example", shadowOf(webView).getLastLoadedUrl());
        // Two pushed history entries give the WebView somewhere to go back to.
        shadowOf(webView).pushEntryToHistory("http://forum.example/topic");
        shadowOf(webView).pushEntryToHistory("http://forum.example/topic/2");

        host.pressBack();
        assertEquals(View.VISIBLE, webViewLayout.getVisibility());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        host.pressBack();
        assertEquals(View.GONE, webViewLayout.getVisibility());

        host.tap(app().home);
        host.activity.findViewById(R.id.closeButton).performClick();
        host.frames(2);
        assertEquals(View.GONE, webViewLayout.getVisibility());
    }

    /**
     * The WebView client leaves ordinary site pages such as /guild to the WebView but takes over
     * /gameProfile links. Id 42 opens that neighbour's farm through /loadForeignFarm and hides the
     * layout, and back from that farm shows the layout again.
     */
    @Test
    public void gameProfileLinkOpensTheNeighboursFarmAndBackReturnsToWebView() {
        GameHost host = GameHost.startOnFarm();
        host.tap(app().home);
        android.view.ViewGroup layout = host.activity.findViewById(R.id.webViewLayout);
        WebView webView = (WebView) layout.getChildAt(0);
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, RemoteCallConfig.BASE_URL + "/guild"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, RemoteCallConfig.BASE_URL + "/gameProfile/42"));
        host.until("the neighbour's farm", () -> host.screen() instanceof ForeignFarmScreen);
        host.frames(3);
        assertEquals("42", host.server.requests("/loadForeignFarm").get(0).get("id"));
        assertTrue(host.shows("Neighbour42"));
        assertEquals(View.GONE, layout.getVisibility());

        host.pressBack();
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    /**
     * The reward dialog comes first, and /rewardForVideo, with placement Main_Menu, is awaited
     * after OK; the rooster is then active.
     */
    @Test
    public void roosterVideoRewardsAfterTheDialog() {
        GameHost host = GameHost.startOnFarm();
        host.until("a video to show", () -> app().user.isVideoEnabled);
        host.tap(app().playRooster);
        assertTrue(host.shows("Your reward"));
        host.tap("OK");
        host.untilRequests("/rewardForVideo", 1);
        assertEquals("Main_Menu", host.server.requests("/rewardForVideo").get(0).get("placement"));
        assertTrue(app().user.isRoosterActive());
        assertFalse(host.shows("Your reward"));
    }

    /**
     * An actor that throws on every act makes each frame fail. Reports stop at three, and the
     * extra 300 ms shows that no fourth arrives. Each report carries a fixed message and the
     * exception text.
     */
    @Test
    public void renderErrorsAreReportedAtMostThreeTimes() {
        GameHost host = GameHost.startOnFarm();
        host.screen().addActor(new Actor() {
            @Override
            public void act(float delta) {
                throw new IllegalStateException("broken actor");
            }
        });
        host.frames(6);
        host.untilRequests("/reportError", 3);
        host.run(300);
        assertEquals(3, host.server.requests("/reportError").size());
        assertEquals("Render error", host.server.requests("/reportError").get(0).get("message"));
        assertTrue(host.server.requests("/reportError").get(0).get("throwable").contains("broken actor"));
    }

    /**
     * host.server puts full energy one second ahead, and the settings visit has the client load
     * the profile before the pause. The notification, id 1, gets up to 70 seconds to appear, and
     * resume removes it.
     */
    @Test
    public void fullEnergyNotificationShowsAfterPauseAndGoesOnResume() {
        GameHost host = GameHost.startOnFarm();
        host.server.set("fullEnergyAt", System.currentTimeMillis() + 1000);
        host.tap(app().settings);
        host.untilRequests("/getProfile", 1);
        host.controller.pause();
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        host.until("the notification", 70_000, () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Energy is full", shadowOf(notification).getContentTitle().toString());
        host.controller.resume();
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * A cancelled sign-in sends nothing. A successful one sends its serverAuthCode to
     * /androidBind, marks the player bound and removes the button.
     */
    @Test
    public void bindToGoogleFromSettings() {
        GameHost host = GameHost.startOnFarm();
        host.tap(app().settings);
        host.untilRequests("/getProfile", 1);
        host.tap("Bind to Google");
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        host.frames(5);
        assertEquals(0, host.server.requests("/androidBind").size());

        host.tap("Bind to Google");
        signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "code-1"));
        host.untilRequests("/androidBind", 1);
        assertEquals("code-1", host.server.requests("/androidBind").get(0).get("authCode"));
        assertTrue(app().user.isBoundToGoogle);
        host.until("the bind button to go", () -> !host.shows("Bind to Google"));
    }

    /**
     * When host.server already maps the auth code to player 777, binding asks first, and Yes logs
     * in as that player through /androidLogin.
     */
    @Test
    public void googleAccountBoundElsewhereLogsInAfterConfirmation() {
        GameHost host = GameHost.startOnFarm();
        host.server.boundAccounts.put("code-2", 777);
        host.tap(app().settings);
        host.untilRequests("/getProfile", 1);
        host.tap("Bind to Google");
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "code-2"));
        host.untilRequests("/androidBind", 1);
        assertTrue(host.shows("already bound to player 777"));
        host.tap("Yes");
        host.untilRequests("/androidLogin", 1);
        assertEquals(777, app().user.id);
    }

    /**
     * Prices are put into BillingClient.testPrices before start so the shop shows for $0.99. With
     * no testPurchase, tapping 15 sends nothing. With a purchased one, it sends the purchase list
     * as JSON and adds 15 rubies (50 to 65), and the token is both acknowledged and consumed.
     */
    @Test
    public void buyRubiesIsUnpaidUntilAPurchaseIsMade() {
        BillingClient.testPrices.put("mobi.melvanex.mafarm.ruby.15", "$0.99");
        GameHost host = GameHost.startOnFarm();
        host.tap(app().settings);
        host.untilRequests("/getProfile", 1);
        host.tap("Shop");
        assertEquals(app().shopScreen, host.screen());
        assertTrue(host.texts().contains("for $0.99"));
        host.tap("15");
        host.run(300);
        assertEquals(0, host.server.requests("/androidBuyRubies").size());

        BillingClient.testPurchase = new Purchase("order-1", "mobi.melvanex.mafarm.ruby.15", "token-1", Purchase.PurchaseState.PURCHASED, false);
        host.tap("15");
        host.untilRequests("/androidBuyRubies", 1);
        String sent = host.server.requests("/androidBuyRubies").get(0).get("purchaseListJson");
        assertTrue(sent, sent.contains("order-1") && sent.contains("token-1"));
        assertEquals(65, app().user.rubies);
        assertTrue(BillingClient.acknowledgedTokens.contains("token-1"));
        assertTrue(BillingClient.consumedTokens.contains("token-1"));
        // The static price map is emptied so that other tests do not see this price.
        BillingClient.testPrices.clear();
    }
}
