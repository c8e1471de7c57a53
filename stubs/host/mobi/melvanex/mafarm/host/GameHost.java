// Stand-in for the device and its GL thread (Robolectric draws nothing): starts the game server
// stand-in, builds and resumes AndroidLauncher, installs the renderer stand-in, and plays the GL
// thread: the surface changes once, then a frame at a time, idling the main looper each frame.
// Input goes in as a phone sends it: MotionEvents and key events on the game's view.
package mobi.melvanex.mafarm.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import mobi.melvanex.mafarm.AndroidLauncher;
import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.DynamicTextureImage;
import mobi.melvanex.mafarm.screens.Animal;
import mobi.melvanex.mafarm.screens.GameScreen;

public final class GameHost {
    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;
    private static final long FRAME_MILLIS = 16;

    public final GameServer server = GameServer.get();
    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = StandInGL.gl10();
    private long lastFrameNanos = System.nanoTime();

    private GameHost() {
        server.reset();
        // Every sound plays for an hour here: short ones, replayed under the moving clock, make
        // Robolectric's media player flood the main looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(StandInGL.gl20());
        try {
            Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
            setupGL.setAccessible(true);
            setupGL.invoke(graphics, gl10);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** Starts the game as a user does, on a new install. */
    public static GameHost start() {
        return new GameHost();
    }

    /** Starts the game and waits until the farm screen shows the server's player. */
    public static GameHost startOnFarm() {
        GameHost host = start();
        host.until("the farm screen with the player", () -> app() != null && app().initialized
                && app().currentScreen == app().gameScreen && app().user.id > 0);
        host.frames(3);
        return host;
    }

    public static GameApplication app() {
        return GameApplication.get();
    }

    public BaseScreen screen() {
        return app().currentScreen;
    }

    /**
     * One frame after about 16 ms of real time. Robolectric's clock, which libGDX's Android
     * backend reads for frame and touch times, is moved on by the real time that passed.
     */
    public void frame() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.nanoTime();
        ShadowPausedSystemClock.advanceBy(Duration.ofNanos(now - lastFrameNanos));
        lastFrameNanos = now;
        // Drawn on the calling thread, one frame per call. On a device, GLSurfaceView draws
        // continuously on its own GL thread, but here the game loop runs only when a frame is
        // asked for.
        graphics.onDrawFrame(gl10);
        // Idling runs what other threads posted to the main looper, such as dialogs and Android
        // callbacks, after each frame. On a phone, the UI thread would run these between frames.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames for that many milliseconds of real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    /** Runs frames until the condition holds; fails after 15 s. */
    public void until(String what, BooleanSupplier condition) {
        until(what, 15_000, condition);
    }

    public void until(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen shows " + describe());
            }
            frame();
        }
    }

    /** Waits until the server has had that many requests on the path. */
    public void untilRequests(String path, int count) {
        until(count + " requests to " + path, () -> server.requests(path).size() >= count);
        until("the answer to " + path, () -> !app().networkActive);
        frames(3);
    }

    /** Waits for a request to the path and gives the parameters of the latest one. */
    public Map<String, String> lastRequest(String path) {
        untilRequests(path, 1);
        List<Map<String, String>> requests = server.requests(path);
        return requests.get(requests.size() - 1);
    }

    // ---- touch: stage coordinates (y up) go to the view as screen pixels (y down)

    public void touch(int action, float stageX, float stageY, long downTime) {
        // Stage y is flipped into view pixels: stageY 100 becomes y 1180 on the 1280-pixel-high
        // view.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, stageX, HEIGHT - stageY, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float stageX, float stageY) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, stageX, stageY, down);
        frames(2);
        touch(MotionEvent.ACTION_UP, stageX, stageY, down);
        frames(3);
    }

    public void tap(Actor actor) {
        Vector2 c = center(actor);
        tap(c.x, c.y);
    }

    /** Taps the visible image that shows that region (an icon-only button). */
    public void tap(TextureRegion region) {
        Actor found = null;
        for (Actor actor : visible(screen().getRoot(), new ArrayList<>())) {
            if (shownRegion(actor) == region) {
                found = actor;
            }
        }
        if (found == null) {
            throw new AssertionError("no visible image of that region; screen shows " + describe());
        }
        tap(found);
    }

    private static TextureRegion shownRegion(Actor actor) {
        if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
        }
        if (actor instanceof DynamicTextureImage) {
            try {
                Method getTexture = DynamicTextureImage.class.getDeclaredMethod("getTexture");
                getTexture.setAccessible(true);
                return (TextureRegion) getTexture.invoke(actor);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Taps a farm map cell (libGDX cell coordinates) where no animal walks over it. */
    public void tapCell(int cellX, int cellY) {
        Vector2 at = cellOnStage(cellX, cellY, false);
        tap(at.x, at.y);
    }

    /**
     * Where a map cell is on the stage, as the farm's camera (shared by the neighbour's farm)
     * shows it now: its middle, or a point inside it that no animal covers (waiting for the
     * animals to walk on if they cover it all).
     */
    public Vector2 cellOnStage(int cellX, int cellY, boolean middle) {
        Vector2[] found = new Vector2[1];
        until("no animal over cell " + cellX + "," + cellY, () -> (found[0] = pointInCell(cellX, cellY, middle)) != null);
        return found[0];
    }

    private Vector2 pointInCell(int cellX, int cellY, boolean middle) {
        float tile = app().gameScreen.mapWrapper.tileWidth;
        float[][] offsets = {{0.5f, 0.5f}, {0.25f, 0.25f}, {0.75f, 0.75f}, {0.25f, 0.75f}, {0.75f, 0.25f}};
        for (float[] offset : offsets) {
            float gx = cellX + offset[0];
            float gy = cellY + offset[1];
            Vector3 world = new Vector3((gx + gy) * tile / 2, (gy - gx + 1) * tile / 4, 0);
            ((Camera) field(app().gameScreen, GameScreen.class, "camera")).project(world);
            if (middle || animalAt(world.x, world.y) == null) {
                return new Vector2(world.x, world.y);
            }
        }
        return null;
    }

    /** The animal that a tap there would hit on the farm, if any. */
    public Object animalAt(float stageX, float stageY) {
        try {
            Method method = GameScreen.class.getDeclaredMethod("getAnimalInCoordinates", float.class, float.class);
            method.setAccessible(true);
            return method.invoke(app().gameScreen, stageX, stageY);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field that its type keeps to itself (the farm's camera, its animals). */
    public static Object field(Object owner, Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the visible text on the current screen (the innermost label that holds it). */
    public void tap(String text) {
        tap(label(text));
    }

    public void drag(float fromX, float fromY, float toX, float toY, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, fromX, fromY, down);
        run(holdMillis);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, down);
            frame();
        }
        touch(MotionEvent.ACTION_UP, toX, toY, down);
        frames(3);
    }

    /** Two fingers spread (or pinch) about the middle of the screen. */
    public void pinch(float fromDistance, float toDistance) {
        long down = SystemClock.uptimeMillis();
        float cx = WIDTH / 2f;
        float cy = HEIGHT / 2f;
        touches(MotionEvent.ACTION_DOWN, down, cx, cy, fromDistance, 1);
        frame();
        touches(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx, cy, fromDistance, 2);
        frame();
        for (int i = 1; i <= 10; i++) {
            touches(MotionEvent.ACTION_MOVE, down, cx, cy, fromDistance + (toDistance - fromDistance) * i / 10, 2);
            frame();
        }
        touches(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx, cy, toDistance, 2);
        frame();
        touches(MotionEvent.ACTION_UP, down, cx, cy, toDistance, 1);
        frames(3);
    }

    private void touches(int action, long downTime, float cx, float cy, float distance, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -distance / 2 : distance / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Leaves the game and comes back to it, so that it asks the server for the profile again. */
    public void leaveAndReturn() {
        int before = server.requests("/getProfile").size();
        // Only onPause and onResume run here, whereas leaving the app on a phone also stops the
        // activity and then restarts and starts it again.
        controller.pause().resume();
        untilRequests("/getProfile", before + 1);
    }

    /** Puts a farm animal (Animal.BOAR, FLAMINGO, TRACTOR or ROOSTER) in the middle of a cell. */
    public void placeAnimal(int type, int cellX, int cellY) {
        float tile = app().gameScreen.mapWrapper.tileWidth;
        for (Object animal : (List<?>) field(app().gameScreen, GameScreen.class, "animals")) {
            Animal a = (Animal) animal;
            if (a.getType() == type) {
                a.setPosition((cellX + cellY + 1) * tile / 2, (cellY - cellX + 1) * tile / 4);
            } else {
                a.setPosition(-10 * tile, -10 * tile);
            }
        }
    }

    public void pressBack() {
        // Both events have zero down and event times, where a phone stamps them with the uptime
        // clock.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(3);
    }

    /** Types into the text input dialog that the game shows, then presses its OK (or Cancel). */
    public void type(String text, boolean ok) {
        until("the text input dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        // The text is set all at once and OK is pressed by performClick, with no keyboard, where a
        // user types key by key.
        input.setText(text);
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        frames(3);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- what the screen shows

    public static Vector2 center(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /** The texts of every visible label on the current screen, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Label label : labels()) {
            String text = label.getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The last-drawn visible label whose text is the given text. */
    public Label label(String text) {
        Label found = null;
        for (Label label : labels()) {
            if (label.getText().toString().trim().equals(text)) {
                found = label;
            }
        }
        if (found == null) {
            throw new AssertionError("no visible \"" + text + "\"; screen shows " + describe());
        }
        return found;
    }

    /** The visible label with that text that is drawn at that place in drawing order. */
    public Label label(String text, int index) {
        List<Label> found = new ArrayList<>();
        for (Label label : labels()) {
            if (label.getText().toString().trim().equals(text)) {
                found.add(label);
            }
        }
        if (found.size() <= index) {
            throw new AssertionError("no visible \"" + text + "\" number " + index + "; screen shows " + describe());
        }
        return found.get(index);
    }

    public String describe() {
        BaseScreen screen = screen();
        if (screen == null) {
            return "nothing";
        }
        Class<?> type = screen.getClass().isAnonymousClass() ? screen.getClass().getSuperclass() : screen.getClass();
        return type.getSimpleName() + " " + texts();
    }

    private List<Label> labels() {
        List<Label> labels = new ArrayList<>();
        if (screen() != null) {
            for (Actor actor : visible(screen().getRoot(), new ArrayList<>())) {
                if (actor instanceof Label) {
                    labels.add((Label) actor);
                }
            }
        }
        return labels;
    }

    /** Every actor that is drawn: visible itself and all its parents, in drawing order. */
    public static List<Actor> visible(Actor actor, List<Actor> into) {
        if (actor.isVisible()) {
            into.add(actor);
            if (actor instanceof Group) {
                for (Actor child : ((Group) actor).getChildren()) {
                    visible(child, into);
                }
            }
        }
        return into;
    }
}
