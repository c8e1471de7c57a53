/*
 * A nine-patch button. On each draw it picks one of four backgrounds from isEnabled and a pressed
 * flag that a gesture listener maintains. A tap plays the click sound and calls onPress only while
 * the button is enabled. The minimum size is fixed from btnSize: wide by default, or square after
 * setSquare.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import mobi.melvanex.mafarm.GameApplication;

public abstract class PressButton extends Table {
    /**
     * Set on touch down and cleared on pan or touch up, so dragging a finger across the button
     * drops its pressed look.
     */
    private boolean pressed;
    private NinePatchDrawable backgroundOff;
    private NinePatchDrawable backgroundOn;
    private NinePatchDrawable backgroundDisabledOff;
    private NinePatchDrawable backgroundDisabledOn;
    private boolean square;

    protected PressButton() {
        this(GameApplication.get().buttonLong,
                GameApplication.get().buttonLongTouched,
                GameApplication.get().buttonLongDisabled,
                GameApplication.get().buttonLongDisabledTouched);
    }

    public PressButton(NinePatch off, NinePatch on) {
        // The same two patches serve the disabled states, so a disabled button looks identical to
        // an enabled one.
        this(off, on, off, on);
    }

    public PressButton setSquare() {
        square = true;
        return this;
    }

    public PressButton tint(Color color) {
        // NinePatchDrawable.tint returns a new drawable, so each of the four fields is reassigned
        // and the button redraws tinted on its next draw.
        backgroundOff = backgroundOff.tint(color);
        backgroundOn = backgroundOn.tint(color);
        backgroundDisabledOff = backgroundDisabledOff.tint(color);
        backgroundDisabledOn = backgroundDisabledOn.tint(color);
        return this;
    }

    @Override
    public float getMinHeight() {
        // A square button is btnSize on each side; otherwise it is 1.5 wide by 0.75 tall, so
        // btnSize 80 gives 120 by 60.
        return square ? GameApplication.get().btnSize : GameApplication.get().btnSize * 0.75f;
    }

    @Override
    public float getMinWidth() {
        return square ? GameApplication.get().btnSize : GameApplication.get().btnSize * 1.5f;
    }

    public PressButton(NinePatch off, NinePatch on, NinePatch disabledOff, NinePatch disabledOn) {
        setTouchable(Touchable.enabled);
        // The arguments are top, left, bottom, right, so the horizontal padding is twice the
        // vertical.
        pad(GameApplication.get().pad, GameApplication.get().pad * 2, GameApplication.get().pad, GameApplication.get().pad * 2);
        backgroundOff = new NinePatchDrawable(off);
        // A zero min size keeps the patch's own dimensions out of the preferred size; each of the
        // four drawables is set up the same way.
        backgroundOff.setMinSize(0,0);
        backgroundOn = new NinePatchDrawable(on);
        backgroundOn.setMinSize(0,0);
        backgroundDisabledOff = new NinePatchDrawable(disabledOff);
        backgroundDisabledOff.setMinSize(0,0);
        backgroundDisabledOn = new NinePatchDrawable(disabledOn);
        backgroundDisabledOn.setMinSize(0,0);
        addListener(new ActorGestureListener(){
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressed = true;
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                pressed = false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressed = false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // The sound plays before the enabled check, so a disabled button still clicks
                // audibly but does nothing.
                playClickSound();
                if (isEnabled()) {
                    onPress();
                }
            }
        });
    }

    private void playClickSound() {
        GameApplication.get().playSound(GameApplication.get().click);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background is re-chosen every frame, so changes to isEnabled or pressed show without
        // any explicit refresh.
        setBackground(isEnabled() ? pressed ? backgroundOn : backgroundOff : pressed ? backgroundDisabledOn : backgroundDisabledOff);
        super.draw(batch, parentAlpha);
    }

    /**
     * Always enabled by default; subclasses override this to switch to the disabled backgrounds
     * and block onPress.
     */
    protected boolean isEnabled() {
        return true;
    }

    protected abstract void onPress();

    /**
     * An empty hook that subclasses can override to rebuild their content.
     */
    public void refreshContent() {
    }
}
