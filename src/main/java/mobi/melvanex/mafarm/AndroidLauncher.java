/*
 * Hosts the libGDX game view in an Android activity, together with an overlay WebView, Play
 * Billing, rewarded video ads, Google sign-in and a full-energy notification. It also implements
 * the game's remote client by turning each call into an HTTP request against
 * RemoteCallConfig.BASE_URL. Requests are handed to a TaskExecutor and sent with a synchronous
 * HTTP client. Each JSON reply is parsed into a NetworkPacket on the worker thread, then applied
 * to the game and passed to the caller's callback on the render thread through
 * Gdx.app.postRunnable. Android views are changed only through the main-thread handler, and game
 * objects only through the render thread. onResume rebuilds the HTTP client and its cookies before
 * any request is queued.
 */
package mobi.melvanex.mafarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.TimeLabel;
import mobi.melvanex.mafarm.components.dialogs.CustomOkDialog;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.TaskExecutor;

/**
 * Activity that owns the game, and the RemoteClient through which the game reaches the server,
 * stores and ad SDK.
 */
public class AndroidLauncher extends AndroidApplication implements RemoteClient {
  /**
   * Request code passed to startActivityForResult for sign-in and matched again in
   * onActivityResult to recognise that result.
   */
  private static final int RC_SIGN_IN = 99;
  private static final String IRON_SOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
  private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
  /**
   * String.matches needs the whole URL to match, so only URLs ending in /gameProfile/ plus digits
   * qualify; group 1 holds the digits, e.g. ".../gameProfile/42" yields "42".
   */
  private static final String GAME_PROFILE_URL_PATTERN = ".*/gameProfile/(\\d+)";

  /**
   * Every asyncGet and asyncPost hands its blocking request to this executor instead of running it
   * on the calling thread.
   */
  private TaskExecutor taskExecutor = new TaskExecutor("Network", 30);
  /**
   * Replaced by initNetwork on every onResume; the queued request runnables read this field when
   * they run, not when they are queued.
   */
  private SyncHttpClient syncHttpClient;
  private WebView webView;
  private LinearLayout webViewLayout;
  private LinearLayout substrateLayout;
  private LinearLayout buttonsLayout;
  private GameApplication gameApplication;
  /**
   * Shared by syncHttpClient and synchronizeCookies; it is recreated together with the client on
   * each resume.
   */
  private PersistentCookieStore persistentCookieStore;
  /**
   * Created in onCreate, which runs on the main thread, so everything posted to it runs where
   * Android views may be changed.
   */
  private Handler handler;
  /**
   * Counts the reports sent by reportError; after three, further errors are dropped for the life
   * of this activity.
   */
  private int errorsCount;
  private Translator translator = new Translator(this);
  private BillingClient billingClient;
  /**
   * Set by buyRubies so that the next checkPurchases call only clears the flag instead of querying
   * purchases; the billing listener handles the purchase that was just launched.
   */
  private boolean skipOnResumePurchaseCheck;
  private NotificationManager notificationManager;
  /**
   * Alarm time in milliseconds, where 0 means none; volatile because the UI thread writes it in
   * onPause and onResume while the notification thread reads and clears it.
   */
  private volatile long notificationTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Configure AndroidApplicationConfiguration
    AndroidApplicationConfiguration gdxConfig = new AndroidApplicationConfiguration();

    // 8 bits per color channel
    gdxConfig.r = 8;
    gdxConfig.g = 8;
    gdxConfig.b = 8;
    gdxConfig.a = 8;

    // The layout must be set before the findViewById calls below and in initWebView, which would
    // otherwise return null.
    setContentView(R.layout.game);

    // The game instance must exist before initializeForView, which takes it as the application
    // listener.
    gameApplication = new GameApplication(this);

    // Create gdx view
    View view = initializeForView(gameApplication, gdxConfig);

    LinearLayout gameLayout = findViewById(R.id.gameLayout);
    gameLayout.addView(view);

    // Must exist before anything can call showWebView or hideWebView, since both post their view
    // changes to it.
    handler = new Handler();

    // Builds the overlay and leaves it hidden; it starts loading BASE_URL straight away.
    initWebView();

    // Billing connects asynchronously, so checkPurchases in the first onResume may find the client
    // not ready and do nothing; setup success runs the check again.
    initBilling();

    // The polling thread runs for the life of the process; onPause and onResume only change
    // notificationTime.
    startNotificationThread();

    initIronSource();
  }

  /**
   * Registers the reward listener, enables client-side callbacks and sets the advertiser id as the
   * user id, all before IronSource.init, so the listener is in place before the SDK starts.
   */
  private void initIronSource() {
    IntegrationHelper.validateIntegration(this);
    String adId = IronSource.getAdvertiserId(this);
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
      @Override
      public void onRewardedVideoAdOpened() {
      }

      @Override
      public void onRewardedVideoAdClosed() {
      }

      @Override
      public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Mirrors the SDK's availability flag into the user model for the game to read.
        GameApplication.get().user.isVideoEnabled = available;
      }

      @Override
      public void onRewardedVideoAdStarted() {
      }

      @Override
      public void onRewardedVideoAdEnded() {
      }

      @Override
      public void onRewardedVideoAdRewarded(final Placement placement) {
        // The placement name is read here, before the runnable is posted, and chooses which reward
        // row the dialog shows.
        final String placementName = placement.getPlacementName();
        // The SDK calls back on its own thread; the dialog is built and shown on the render thread.
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            GameApplication.get().currentScreen.showDialog(new CustomOkDialog() {
              @Override
              protected void initComponents() {
                rootTable.add(GameApplication.get().createLabel(TranslateWord.YOUR_REWARD.translate(),
                    GameConfig.DIALOG_TEXT_COLOR)).row();
                // Main_Menu shows a rooster frame and a time value, Mutual_Assist a ruby amount,
                // Restore_Energy an energy amount; any other name shows only the title line.
                if ("Main_Menu".equals(placementName)) {
                  TextureRegion roosterFrame = GameApplication.get().roosterWalk.getKeyFrame(0);
                  float width = GameApplication.get().btnSize;
                  // Height keeps the frame's aspect ratio at button width: with btnSize 100 and a
                  // 64x48 region the image is 100 by 75.
                  rootTable.add(new Image(roosterFrame))
                      .size(width, (width * roosterFrame.getRegionHeight()) / roosterFrame.getRegionWidth())
                      .padTop(GameApplication.get().pad).row();
                  rootTable.add(new TimeLabel(GameApplication.get().clock) {
                    {
                      setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                      return GameApplication.get().user.dictionary.videoRoosterTimeReward;
                    }
                  }).padTop(GameApplication.get().pad).row();
                } else if ("Mutual_Assist".equals(placementName)) {
                  rootTable.add(new IconLabel(GameApplication.get().ruby) {
                    @Override
                    protected long getValue() {
                      return GameApplication.get().user.dictionary.videoRubiesReward;
                    }

                    @Override
                    protected Label createLabel() {
                      return GameApplication.get().createLabel("",
                          GameApplication.get().boldFont, GameConfig.DIALOG_TEXT_COLOR);
                    }
                  }).padTop(GameApplication.get().pad).row();
                } else if ("Restore_Energy".equals(placementName)) {
                  rootTable.add(new IconLabel(GameApplication.get().energy) {
                    {
                      setLabelColor(GameConfig.DIALOG_TEXT_COLOR);
                    }

                    @Override
                    protected long getValue() {
                      return GameApplication.get().user.dictionary.lowEnergyAmount;
                    }
                  }).padTop(GameApplication.get().pad).row();
                }
              }

              @Override
              protected void onAccept() {
                // The dialog is closed before the request goes out.
                GameApplication.get().currentScreen.hideCurrentDialog();
                // The server is asked for the reward only when the player accepts; with a null
                // callback the reply is still applied to the model by PacketResponseHandler.
                GameApplication.get().remoteClient.rewardForVideo(placement.getPlacementName(), null);
              }
            });
          }
        });
      }

      @Override
      public void onRewardedVideoAdShowFailed(IronSourceError error) {
      }

      @Override
      public void onRewardedVideoAdClicked(Placement placement) {
      }
    };
    IronSource.setRewardedVideoListener(rewardedVideoListener);
    SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
    IronSource.setUserId(adId);
    IronSource.init(this, IRON_SOURCE_APP_KEY);
  }

  @Override
  public void showVideo(String placement) {
    // When no video is ready the call does nothing and the game gets no feedback.
    if (IronSource.isRewardedVideoAvailable()) {
      IronSource.showRewardedVideo(placement);
    }
  }

  @Override
  public void rewardForVideo(String placementName, NetworkCallback callback) {
    asyncGet("/rewardForVideo", new RequestParams("placement", placementName), callback);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Must run first: loadOnResumeData and the purchase check can queue requests that use the new
    // client and cookie store.
    initNetwork();
    loadOnResumeData();
    // Returning to the app drops both the pending alarm and any notification already shown.
    cancelNotification();
    // Catches purchases completed while the app was away, unless buyRubies set the skip flag.
    checkPurchases();
    IronSource.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Arms the full-energy notification from the user's current fullEnergyTime.
    scheduleNotification();
    IronSource.onPause(this);
  }

  @Override
  public void showWebView(final String url) {
    // Callers can be on the render thread, so the views are changed on the main thread through the
    // handler.
    handler.post(new Runnable() {
      @Override
      public void run() {
        substrateLayout.setVisibility(View.VISIBLE);
        webViewLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        // A null URL reopens the overlay on whatever page it last showed.
        if (url != null) {
          webView.loadUrl(url);
        }
      }
    });
  }

  @Override
  public void showWebView() {
    this.showWebView(null);
  }

  /**
   * Returns true only if the overlay was visible, so the back-key chain stops here; the layouts
   * are hidden later on the main thread, but the game screen is switched at once on the calling
   * thread.
   */
  @Override
  public boolean hideWebView() {
    if (webViewLayout.getVisibility() == View.VISIBLE) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          substrateLayout.setVisibility(View.GONE);
          webViewLayout.setVisibility(View.GONE);
          buttonsLayout.setVisibility(View.GONE);
        }
      });
      GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
      return true;
    }
    return false;
  }

  private boolean webViewGoBack() {
    // History navigation applies only while the overlay is showing, so back never acts on a hidden
    // page.
    if (webViewLayout.getVisibility() == View.VISIBLE && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Before the game is initialized, back goes to the default handling; afterwards it is always
    // consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK && gameApplication != null && gameApplication.initialized) {
      // Order: web history first, then closing the overlay, then the game's own back handling, and
      // only if all three decline, a dialog step.
      if (!webViewGoBack()) {
        if (!hideWebView()) {
          if (!gameApplication.systemBackPressed()) {
            // Dialogs belong to the scene2d screen, so this step runs on the render thread.
            postRunnable(new Runnable() {
              @Override
              public void run() {
                // An open dialog is closed first; only with no dialog does back ask whether to
                // exit.
                if (gameApplication.currentScreen.isDialogActive()) {
                  gameApplication.currentScreen.hideCurrentDialog();
                } else {
                  gameApplication.currentScreen.showConfirmationDialog(
                      TranslateWord.EXIT_FROM_GAME_QUESTION.translate(),
                      new Runnable() {
                        @Override
                        public void run() {
                          // finish alone would leave the process running; System.exit(0) ends it
                          // as well.
                          AndroidLauncher.this.finish();
                          System.exit(0);
                        }
                      });
                }
              }
            });
          }
        }
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Replaces any previous WebView, destroying it so its resources are released, and builds a fresh
   * one that loads BASE_URL.
   */
  private void recreateWebView() {
    if (webView != null) {
      webViewLayout.removeView(webView);
      webView.destroy();
    }
    webView = new WebView(this);
    // -1 is MATCH_PARENT for both width and height, so the page fills webViewLayout.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    webView.setLayoutParams(layoutParams);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Profile links never open in the page; they open the player's farm in the game instead.
        if (url.matches(GAME_PROFILE_URL_PATTERN)) {
          int userId = 0;
          try {
            // replaceAll keeps only group 1, so ".../gameProfile/123" becomes "123"; digits too
            // large for an int make parseInt throw, and userId stays 0.
            userId = Integer.parseInt(url.replaceAll(GAME_PROFILE_URL_PATTERN, "$1"));
          } catch (Throwable e) {
            // ignore
          }
          // A zero id loads nothing, but the link is still consumed by returning true below.
          if (userId > 0) {
            gameApplication.remoteClient.loadForeignFarm(userId, new NetworkCallback() {
              @Override
              public void response(NetworkPacket networkPacket) {
                // The callback runs on the render thread; hideWebView posts the view changes to
                // the main thread itself.
                hideWebView();
                gameApplication.foreignFarmScreen.setUserInfo(networkPacket.foreignUsername,
                    networkPacket.foreignMapNumber);
                gameApplication.setCurrentScreen(gameApplication.foreignFarmScreen);
              }
            });
          }
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    webViewLayout.addView(webView);
    webView.loadUrl(RemoteCallConfig.BASE_URL);
  }

  /**
   * Finds the three overlay layouts, builds the WebView, and wires the close button to the same
   * path as the back key.
   */
  private void initWebView() {
    webViewLayout = findViewById(R.id.webViewLayout);
    substrateLayout = findViewById(R.id.substrateLayout);
    buttonsLayout = findViewById(R.id.buttonsLayout);

    recreateWebView();

    // All three layouts start hidden; showWebView makes them visible together.
    webViewLayout.setVisibility(View.GONE);
    substrateLayout.setVisibility(View.GONE);
    buttonsLayout.setVisibility(View.GONE);
    ImageButton close = findViewById(R.id.closeButton);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideWebView();
      }
    });
  }

  private void initNetwork() {
    // Cookies identify the client type, client version and device language to the server on every
    // request.
    persistentCookieStore = new PersistentCookieStore(this);
    addCookie("NativeClient", "google");
    addCookie("ClientVersion", String.valueOf(GameConfig.CLIENT_VERSION));
    addCookie("ClientLanguage", getResources().getConfiguration().locale.getLanguage());

    syncHttpClient = new SyncHttpClient();
    syncHttpClient.setCookieStore(persistentCookieStore);
    syncHttpClient.setTimeout(RemoteCallConfig.NETWORK_TIMEOUT);
    // The timeout is set for both connections and retries.
    syncHttpClient.setMaxRetriesAndTimeout(-1, RemoteCallConfig.NETWORK_TIMEOUT);
  }

  /**
   * Turns one HTTP reply into game-state changes; the stored URL and params stay with this handler
   * for its request.
   */
  private class PacketResponseHandler extends TextHttpResponseHandler {

    private String url;
    private RequestParams params;
    private NetworkCallback callback;

    public PacketResponseHandler(String url, RequestParams params, NetworkCallback callback) {
      this.url = url;
      this.params = params;
      this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      // Cleared on the executor thread as soon as the reply arrives, before the render-thread work
      // below.
      gameApplication.networkActive = false;

      // Runs before parsing, so any session cookie set by this reply reaches the WebView even if
      // parsing later fails.
      synchronizeCookies();
      // Parsed on the worker thread; only the model updates are moved to the render thread.
      final NetworkPacket networkPacket = NetworkPacket.json.fromJson(NetworkPacket.class, responseString);
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          // Fixed order: intervals are recalculated, the packet is applied and listeners are told
          // before the callback, so the callback sees the updated model.
          networkPacket.recalcTimeIntervals();
          networkPacket.applyToApplication();
          gameApplication.modelUpdated();
          if (callback != null) {
            callback.response(networkPacket);
          }
        }
      });
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
      // A failed request changes no game state; with a null callback nothing else happens.
      gameApplication.networkActive = false;
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.error();
          }
        }
      });
    }
  }

  /**
   * Copies the HTTP client's cookies into the WebView's CookieManager so page requests carry the
   * same values.
   */
  private void synchronizeCookies() {
    List<Cookie> gameCookies = persistentCookieStore.getCookies();
    for (Cookie cookie : gameCookies) {
      // Only cookies whose domain equals RemoteCallConfig.DOMAIN exactly are copied; they are sent
      // as bare name=value pairs, so path and expiry are not carried over.
      if (RemoteCallConfig.DOMAIN.equals(cookie.getDomain())) {
        CookieManager.getInstance().setCookie(RemoteCallConfig.BASE_URL, cookie.getName() + "=" + cookie.getValue());
      }
    }
  }

  private void addCookie(String name, String value) {
    BasicClientCookie2 clientCookie = new BasicClientCookie2(name, value);
    // Domain and path "/" make the cookie go with every request to the game server and let
    // synchronizeCookies pick it up.
    clientCookie.setDomain(RemoteCallConfig.DOMAIN);
    clientCookie.setPath("/");
    persistentCookieStore.addCookie(clientCookie);
  }

  private void asyncGet(final String url, final NetworkCallback callback) {
    // Overload for endpoints that take no query parameters.
    this.asyncGet(url, null, callback);
  }

  private void asyncGet(final String url, final RequestParams requestParams, final NetworkCallback callback) {
    // The request is built inside the task, so it uses whichever syncHttpClient is current when
    // the task runs.
    taskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        get(url, requestParams, new PacketResponseHandler(getAbsoluteUrl(url), requestParams, callback));
      }
    });
  }

  private void asyncPost(final String url, final RequestParams requestParams, final NetworkCallback callback) {
    taskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Same flow as asyncGet, but the parameters go in a POST body.
        post(url, requestParams, new PacketResponseHandler(getAbsoluteUrl(url), requestParams, callback));
      }
    });
  }

  private void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
    // Set before the blocking call; PacketResponseHandler resets it on success or failure.
    gameApplication.networkActive = true;
    // SyncHttpClient runs the request on the calling thread and calls the handler before
    // returning.
    syncHttpClient.get(getAbsoluteUrl(url), params, handler);
  }

  private void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
    gameApplication.networkActive = true;
    syncHttpClient.post(getAbsoluteUrl(url), params, handler);
  }

  /**
   * Plain concatenation, so relative URLs must begin with "/": "/harvest" becomes BASE_URL +
   * "/harvest".
   */
  private String getAbsoluteUrl(String relativeUrl) {
    return RemoteCallConfig.BASE_URL + relativeUrl;
  }

  private void cancelNotification() {
    try {
      // Clearing the time first stops the polling thread from showing a notification that was
      // already due.
      notificationTime = 0;
      // The manager is null until showNotification has run once, and then there is nothing to
      // cancel.
      if (notificationManager != null) {
        notificationManager.cancel(1);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Polls once a minute, so a notification can appear up to about a minute after the due time; it
   * fires once and then clears the time.
   */
  private void startNotificationThread() {
    Thread thread = new Thread("Notification-Thread") {
      {
        // A daemon thread does not keep the process alive on its own.
        setDaemon(true);
      }

      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(60_000);
            // With fullEnergyTime T, the first wake-up at or after T shows the notification and
            // resets the time to 0, so it is not repeated.
            if (notificationTime != 0 && notificationTime <= System.currentTimeMillis()) {
              notificationTime = 0;
              showNotification();
            }
          } catch (Throwable e) {
            // Catching Throwable keeps the loop alive if one showNotification call fails.
            e.printStackTrace();
          }
        }
      }
    };
    thread.start();
  }

  private void scheduleNotification() {
    // Only a future full-energy time is scheduled; if energy is already full, no notification is
    // set.
    if (gameApplication.user.fullEnergyTime > System.currentTimeMillis()) {
      notificationTime = gameApplication.user.fullEnergyTime;
    } else {
      notificationTime = 0;
    }
  }

  /**
   * Runs on the notification thread: it gets the manager, creates the channel on Android O and
   * later, and posts notification id 1, which cancelNotification removes.
   */
  private void showNotification() {
    try {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      String channelId = getString(R.string.NOTIFICATION_CHANNEL_ID);
      NotificationCompat.Builder notificationBuilder;
      // From Android O a notification needs a channel; creating one that already exists changes
      // nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String channelName = getString(R.string.NOTIFICATION_CHANNEL_NAME);
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
            NotificationManager.IMPORTANCE_DEFAULT);
        if (notificationManager != null) {
          notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
      } else {
        notificationBuilder = new NotificationCompat.Builder(this);
      }
      // Tapping the notification starts this activity class.
      Intent intent = new Intent(this, getClass());
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);

      notificationBuilder.setContentIntent(pendingIntent)
          .setSmallIcon(R.drawable.ic_stat_flash_on)
          .setContentTitle(getString(R.string.NOTIFICATION_FULL_ENERGY_TITLE))
          .setContentText(getString(R.string.NOTIFICATION_FULL_ENERGY_TEXT));
      Notification notification = notificationBuilder.build();
      if (notificationManager != null) {
        notificationManager.notify(1, notification);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void loadOnResumeData() {
    // Id 0 means no profile has been loaded yet; profile then asks the server for a new user.
    if (gameApplication.user.id == 0) {
      profile(new NetworkCallback() {
        @Override
        public void response(NetworkPacket networkPacket) {
          if (gameApplication.currentScreen != null) {
            gameApplication.currentScreen.refreshState();
          }
        }
      });
    } else {
      // With a known user, the screen is refreshed on the render thread without a network call.
      if (gameApplication.currentScreen != null) {
        postRunnable(new Runnable() {
          @Override
          public void run() {
            gameApplication.currentScreen.refreshState();
          }
        });
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Handles only the Google sign-in result; other results go only to super.
    if (requestCode == RC_SIGN_IN) {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        final GoogleSignInAccount account = task.getResult(ApiException.class);
        // Binding needs the server auth code; without an account or code nothing is sent.
        if (account != null && account.getServerAuthCode() != null) {
          final String authCode = account.getServerAuthCode();
          this.googleBind(account.getServerAuthCode(), new NetworkCallback() {
            @Override
            public void response(NetworkPacket networkPacket) {
              // A boundId different from the current user id means the Google account is already
              // bound to another player, so the player is offered that login; a matching id only
              // refreshes, and a null boundId does nothing.
              if (networkPacket.boundId != null) {
                if (networkPacket.boundId.intValue() != gameApplication.user.id) {
                  showLoginDialog(networkPacket.boundId, authCode);
                } else {
                  gameApplication.currentScreen.refreshState();
                }
              }
            }
          });
        }
      } catch (ApiException e) {
        // A failed or cancelled sign-in is only logged.
        e.printStackTrace();
      }
    }
  }

  /**
   * Called from a network callback on the render thread, so the confirmation dialog is built
   * there.
   */
  private void showLoginDialog(int id, final String authCode) {
    gameApplication.currentScreen.showConfirmationDialog(TranslateWord.THE_USER_WITH_ID_ALREADY_BOUND.translate(String.valueOf(id)), new Runnable() {
      @Override
      public void run() {
        // levelBuffer is reset before the login request, so the packet that login returns is
        // applied to a zero buffer.
        GameApplication.get().user.levelBuffer = 0;
        googleLogin(authCode, new NetworkCallback() {
          @Override
          public void response(NetworkPacket networkPacket) {
            gameApplication.currentScreen.refreshState();
          }
        });
      }
    });
  }

  /**
   * Asks for a server auth code for SERVER_CLIENT_ID plus the email scope; the result comes back
   * through onActivityResult with RC_SIGN_IN.
   */
  private void googleSignIn() {
    GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestServerAuthCode(SERVER_CLIENT_ID)
        .requestEmail()
        .build();
    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    Intent intent = googleSignInClient.getSignInIntent();
    this.startActivityForResult(intent, RC_SIGN_IN);
  }

  @Override
  public void googleAuth() {
    googleSignIn();
  }

  private void googleBind(String authCode, NetworkCallback callback) {
    asyncPost("/androidBind", new RequestParams("authCode", authCode), callback);
  }

  private void googleLogin(String authCode, NetworkCallback callback) {
    asyncPost("/androidLogin", new RequestParams("authCode", authCode), callback);
  }

  private void initBilling() {
    PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult,
                                     List<Purchase> purchases) {
        // Cancelled or failed purchase flows are ignored; only a successful, non-null list is
        // completed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
            && purchases != null) {
          BillingUtil.payComplete(purchases, billingClient, AndroidLauncher.this);
        }
      }
    };
    billingClient = BillingClient.newBuilder(this)
        .enablePendingPurchases()
        .setListener(purchaseUpdateListener)
        .build();
    // Connects right away; on success sku details are loaded and open purchases checked.
    startServiceConnect(billingClient);
  }

  private void startServiceConnect(final BillingClient billingClient) {
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Sku details and the purchase check both need a ready client, so they run only after
        // setup reports OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          BillingUtil.querySkuDetails(billingClient);
          checkPurchases();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  private void checkPurchases() {
    // The flag is consumed once, whether or not the client is ready.
    if (skipOnResumePurchaseCheck) {
      skipOnResumePurchaseCheck = false;
    } else if (billingClient.isReady()) {
      final List<Purchase> purchaseList = BillingUtil.queryPurchases(billingClient);
      BillingUtil.payComplete(purchaseList, billingClient, AndroidLauncher.this);
    }
  }

  @Override
  public String getSkuPrice(String sku) {
    return BillingUtil.getSkuPrice(sku);
  }

  @Override
  public void buyRubies(String sku) {
    // Set before the flow starts, so the resume after the purchase screen skips its check.
    skipOnResumePurchaseCheck = true;
    BillingUtil.launchBilling(this, billingClient, sku);
  }

  @Override
  public void emailRequestCode(String email, NetworkCallback callback) {
    this.asyncGet("/emailRequestCode", new RequestParams("email", email), callback);
  }

  @Override
  public void emailBind(String email, String code, boolean login, NetworkCallback callback) {
    // The login flag is sent as a parameter along with the email and code.
    asyncGet("/emailBind", new RequestParams("email", email, "code", code, "login", login), callback);
  }

  @Override
  public String getLanguage() {
    // Same source as the ClientLanguage cookie set in initNetwork.
    return getResources().getConfiguration().locale.getLanguage();
  }

  @Override
  public String getLocalizedString(TranslateWord translateWord, String... args) {
    return translator.getLocalizedString(translateWord, args);
  }

  @Override
  public void reportError(String message, Throwable throwable) {
    // At most three reports are sent per activity instance; later calls do nothing.
    if (errorsCount < 3) {
      errorsCount++;
      StringWriter sw = new StringWriter();
      throwable.printStackTrace(new PrintWriter(sw));
      String stackTrace = sw.toString();
      // The full stack trace is sent as text; no callback, so only the packet from the reply is
      // applied.
      asyncPost("/reportError", new RequestParams("message", message, "throwable", stackTrace), null);
    }
  }

  @Override
  public void buyRubiesRemoteCall(String purchaseListJson, NetworkCallback callback) {
    // The purchase list is passed to the server as one JSON string for checking and crediting.
    asyncPost("/androidBuyRubies", new RequestParams("purchaseListJson", purchaseListJson), callback);
  }

  @Override
  public void profile(NetworkCallback callback) {
    // A known user also sends its dictionary version; otherwise /new is requested to create the
    // user.
    if (gameApplication.user.id > 0) {
      int dictionaryVersion = gameApplication.user.dictionary.version;
      asyncGet("/getProfile", new RequestParams("dictionary", dictionaryVersion), callback);
    } else {
      asyncGet("/new", callback);
    }
  }

  @Override
  public void saveNick(String nick, NetworkCallback callback) {
    asyncPost("/saveNick", new RequestParams("nick", nick), callback);
  }

  @Override
  public void buyBuilding(int type, int x, int y, NetworkCallback callback) {
    // Placement is sent as building type plus map coordinates; the server reply holds the
    // resulting state.
    asyncGet("/buyBuilding", new RequestParams("type", type, "x", x, "y", y), callback);
  }

  @Override
  public void upgradeBuilding(int id, NetworkCallback callback) {
    asyncGet("/upgradeBuilding", new RequestParams("id", id), callback);
  }

  @Override
  public void dragBuilding(int id, int x, int y, NetworkCallback callback) {
    // Moves an existing building by id to the new coordinates.
    asyncGet("/dragBuilding", new RequestParams("id", id, "x", x, "y", y), callback);
  }

  @Override
  public void harvest(int buildingId, NetworkCallback callback) {
    asyncGet("/harvest", new RequestParams("id", buildingId), callback);
  }

  @Override
  public void changePlant(int id, int plant, NetworkCallback callback) {
    asyncGet("/changePlant", new RequestParams("id", id, "plant", plant), callback);
  }

  @Override
  public void collectRubies(NetworkCallback callback) {
    asyncGet("/collectRubies", callback);
  }

  @Override
  public void exchangeRubies(int rubies, NetworkCallback callback) {
    asyncGet("/exchangeRubies", new RequestParams("rubies", rubies), callback);
  }

  @Override
  public void buyEnergy(int energy, NetworkCallback callback) {
    // The Java parameter energy is sent under the name "amount".
    asyncGet("/buyEnergy", new RequestParams("amount", energy), callback);
  }

  @Override
  public void garbageClean(int buildingId, NetworkCallback callback) {
    asyncGet("/garbageClean", new RequestParams("id", buildingId), callback);
  }

  @Override
  public void setHelpPrice(int helpPrice, NetworkCallback callback) {
    // The price goes under the parameter name "price".
    asyncGet("/setHelpPrice", new RequestParams("price", helpPrice), callback);
  }

  @Override
  public void lockBuildings(NetworkCallback callback) {
    asyncGet("/lockBuildings", callback);
  }

  @Override
  public void lockOneBuilding(int buildingId, NetworkCallback callback) {
    // The id goes under the name "building", not "id" as in the other building calls.
    asyncGet("/lockOneBuilding", new RequestParams("building", buildingId), callback);
  }

  @Override
  public void acceptBufferedValues(NetworkCallback callback) {
    asyncGet("/acceptBufferedValues", callback);
  }

  @Override
  public void scarecrowBonus(int price, NetworkCallback callback) {
    asyncGet("/scarecrowBonus", new RequestParams("price", price), callback);
  }

  @Override
  public void hydroponicsBonus(int price, NetworkCallback callback) {
    asyncGet("/hydroponicsBonus", new RequestParams("price", price), callback);
  }

  @Override
  public void loadForeignFarm(int userId, NetworkCallback callback) {
    // Also reached from profile links in the WebView, whose callback opens the foreign farm
    // screen.
    asyncGet("/loadForeignFarm", new RequestParams("id", userId), callback);
  }

  @Override
  public void loadSelectionInfo(NetworkCallback callback) {
    asyncGet("/loadSelectionInfo", callback);
  }

  @Override
  public void launchSelection(int plant, NetworkCallback callback) {
    asyncGet("/launchSelection", new RequestParams("plant", plant), callback);
  }

  @Override
  public void initSelectionVariants(NetworkCallback callback) {
    asyncGet("/initSelectionVariants", callback);
  }

  @Override
  public void applySelectionVariant(int variant, NetworkCallback callback) {
    // The variant number is sent as given; checking it is left to the server.
    asyncGet("/applySelectionVariant", new RequestParams("variant", variant), callback);
  }

  @Override
  public void donateRubiesToGuild(int rubies, NetworkCallback callback) {
    asyncGet("/donateRubiesToGuild", new RequestParams("rubies", rubies), callback);
  }

  @Override
  public void acceptGoszakazReward(NetworkCallback callback) {
    asyncGet("/acceptGoszakazReward", callback);
  }

  @Override
  public void acceptQuestReward(int questId, NetworkCallback callback) {
    asyncGet("/acceptQuestReward", new RequestParams("id", questId), callback);
  }

  @Override
  public void deleteQuest(int questId, NetworkCallback callback) {
    asyncGet("/deleteQuest", new RequestParams("id", questId), callback);
  }

  @Override
  public void changeMap(int mapId, NetworkCallback callback) {
    // The map id is sent under the name "map".
    asyncGet("/changeMap", new RequestParams("map", mapId), callback);
  }

  @Override
  public void sellBuilding(int buildingId, NetworkCallback callback) {
    asyncGet("/sellBuilding", new RequestParams("id", buildingId), callback);
  }

  @Override
  public void upgradeTractor(int rubies, NetworkCallback callback) {
    asyncGet("/upgradeTractor", new RequestParams("rubies", rubies), callback);
  }

  @Override
  public void acceptTutorialReward(int type, NetworkCallback callback) {
    asyncGet("/acceptTutorialReward", new RequestParams("type", type), callback);
  }

  @Override
  public void loadAchievements(NetworkCallback callback) {
    asyncGet("/loadAchievements", callback);
  }

  @Override
  public void acceptAchievementsReward(int type, NetworkCallback callback) {
    asyncGet("/acceptAchievementsReward", new RequestParams("type", type), callback);
  }

  @Override
  public void plantAllFields(int plant, NetworkCallback callback) {
    asyncGet("/plantAllFields", new RequestParams("plant", plant), callback);
  }

  @Override
  public void speedUpHarvest(int rubies, NetworkCallback callback) {
    // The ruby amount to spend is sent as given; the new state comes back in the reply packet.
    asyncGet("/speedUpHarvest", new RequestParams("rubies", rubies), callback);
  }
}
