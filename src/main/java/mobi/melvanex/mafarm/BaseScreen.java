/*
 * Base stage for the game's screens: it adds a full-size root table over an optional background
 * and gives subclasses hooks, a single-slot dialog host and a reward fly-to animation. Each frame,
 * act first runs a pending refreshState requested through markAsDirty, then advances a timer while
 * the application reports network activity. draw renders the stage and then a spinning clock on
 * top of it. A back press closes the open dialog before anything else.
 */
package mobi.melvanex.mafarm;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.components.dialogs.ConfirmationDialog;
import mobi.melvanex.mafarm.components.dialogs.OkDialog;
import mobi.melvanex.mafarm.config.GameConfig;

public class BaseScreen extends Stage {
    /**
     * Доступ к родительскому контейнеру
     */
    protected Table rootTable;
    /**
     * The one dialog on screen, or null; showDialog fills it and hideCurrentDialog removes the
     * actor and clears it.
     */
    private Actor currentDialog;
    /**
     * Set by markAsDirty, so any number of calls within a frame lead to a single refreshState at
     * the start of the next act.
     */
    private boolean dirty;
    /**
     * Seconds of continuous network activity, used as the clock's rotation; it is reset to 0
     * whenever the network is idle, so each request starts from the upright position.
     */
    private float time;

    public BaseScreen() {
        super();

        GameApplication.get().addToDispose(this);

        // Called before rootTable exists, so an override sees rootTable as null and any actor it
        // adds sits below the table and is drawn first. As with any constructor call to an
        // overridable method, subclass fields are not yet initialised here.
        addBackground();

        rootTable = new Table() {
            {
                setFillParent(true);
            }
        };
        addActor(rootTable);
    }

    @Override
    public void act(float delta) {
        // Runs before super.act, so actors act on the refreshed state in this same frame.
        if(dirty) {
            dirty = false;
            refreshState();
        }

        if(GameApplication.get().networkActive) {
            time += delta;
        } else {
            time = 0;
        }
        super.act(delta);
    }

    @Override
    public void draw() {
        super.draw();

        drawNetworkAnimation();
    }

    protected void drawFps() {
        // nothing by default
    }

    private void drawNetworkAnimation() {
        // While a request is in flight a clock turns once a second in the top right corner. The
        // batch needs its own begin/end because the stage has already ended it.
        if (GameApplication.get().networkActive) {
            GameApplication app = GameApplication.get();
            float size = app.iconSize;
            getBatch().begin();
            getBatch().draw(app.clock, getWidth() - app.pad - size, getHeight() - app.pad - size,
                    size / 2, size / 2, size, size, 1, 1, -360 * time);
            getBatch().end();
        }
    }

    public BaseScreen getBackScreen() {
        return null;
    }

    protected void addBackground() {
    }

    void markAsDirty() {
        dirty = true;
    }

    protected void refreshState() {
    }

    public void modelUpdated() {
    }

    public void showConfirmationDialog(String message, final Runnable onAccept) {
        showDialog(new ConfirmationDialog(message) {
            @Override
            protected void onAccept() {
                onAccept.run();
            }

            @Override
            protected void onClose() {
                BaseScreen.this.hideCurrentDialog();
            }
        });
    }

    protected void showErrorDialog(String message) {
        showErrorDialog(message, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    protected void showErrorDialog(String message, Runnable runnable) {
        showErrorDialog(message, null, runnable);
    }

    protected void showErrorDialog(String message, String buttonText, final Runnable runnable) {

        showDialog(new OkDialog(message, buttonText) {
            @Override
            protected void onAccept() {
                // The dialog is hidden before the callback runs so that the callback can open
                // another dialog, which showDialog would refuse while this one is still current.
                BaseScreen.this.hideCurrentDialog();
                runnable.run();
            }
        });
    }

    public boolean isDialogActive() {
        return currentDialog != null;
    }

    /**
     * Убирает диалог
     */
    public void hideCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.remove();
            currentDialog = null;
        }
    }

    /**
     * Показывает новый диалог
     *
     * @param dialog диалог
     */
    public void showDialog(Actor dialog) {
        // A dialog passed while another is showing is dropped: it is not added, and currentDialog
        // keeps the old one.
        if (!isDialogActive()) {
            currentDialog = dialog;
            addActor(dialog);
        }
    }

    /**
     * Анимация полета монеты из A в B
     *
     * @param region шаблон для полета
     * @param a      начальная точка
     * @param b      конечная точка
     * @param size   размер шаблона {@link TextureRegion}
     * @param count  количество, от которого зависит число летящих объектов
     */
    protected void flyImage(TextureRegion region, Vector2 a, Vector2 b, Vector2 size, long count) {
        flyImage(region, a, b, size, count, GameApplication.get().pick);
    }

    protected void flyImage(TextureRegion region, Vector2 a, Vector2 b, Vector2 size, long count, Music sound) {
        if(sound != null) {
            GameApplication.get().playSound(sound);
        }

        long threshold = 20;
        int flyCount; // below the threshold one object per unit, above it grows logarithmically up to 100
        if (count < threshold) {
            flyCount = (int) count;
        } else {
            // For count 100, log(80) is about 4.38; times 13 that gives 56.97, cast to 56, so 76
            // images fly.
            flyCount = (int) threshold + (int) Math.max(0, Math.min(Math.log(count - threshold) * 13, 80));
        }
        // The spread radius is 4 to 20 pads and grows with the log of the count above 20. For
        // count 20 the log is negative infinity and for smaller counts it is NaN; both become 0
        // through max, min and the int cast, giving 4 pads. Count 100 gives 4 + 4 = 8 pads.
        float radius = GameApplication.get().pad * (4 + (int) Math.max(0, Math.min(16, Math.log(count - threshold))));

        float time = 0;
        // Each image waits v longer than the one before, so the last starts about 0.5625 s after
        // the first. This local time is separate from the network timer field. With count 0 the
        // loop does not run.
        float v = 0.5625f/flyCount;
        for(int i = 0; i < flyCount; i++) {
            Image image = new Image(region);
            image.setBounds(a.x, a.y, size.x, size.y);
            image.setOrigin(size.x / 2, size.y / 2);

            addActor(image);
            float rand = (float)(Math.random() * Math.PI * 2);

            float r = (float) (radius * Math.random());
            // The two waits of time/2 plus the final move shortened by time add up to
            // REWARD_PREFLY_TIME + REWARD_FLY_TIME for every image. Images burst out at staggered
            // moments to random points within radius of a, but all reach b together; each then
            // pulses to 1.5x and back over 0.375 s and removes itself.
            image.addAction(Actions.sequence(
                    Actions.delay(time / 2),
                    Actions.moveTo(a.x + (float)(r * Math.sin(rand)), a.y + (float)(r * Math.cos(rand)), GameConfig.REWARD_PREFLY_TIME, Interpolation.pow3),
                    Actions.delay(time / 2),
                    Actions.moveTo(b.x, b.y, GameConfig.REWARD_FLY_TIME - time, Interpolation.circleIn),
                    Actions.scaleTo(1.5f, 1.5f, 0.1875f),
                    Actions.scaleTo(1f, 1f, 0.1875f),
                    Actions.removeActor()
            ));

            time += v;
        }
    }

    /**
     * Обработчик возврата на окнах для {@link mobi.melvanex.mafarm.GameApplication}
     *
     * @return true, если событие было обработано
     */
    public boolean processBackButtonPressed() {
        // A back press while a dialog shows only closes that dialog; false tells the caller the
        // press was not used here.
        if (isDialogActive()) {
            hideCurrentDialog();
            return true;
        }

        return false;
    }
}
