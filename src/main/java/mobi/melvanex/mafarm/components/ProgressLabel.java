/*
 * Shows "current / max" in a label, optionally after an icon sized to the font's line height, with
 * both numbers passed through NumberUtil.toHumanFormat. Each act() polls the subclass's getValue()
 * and getMaxValue(). A value change either jumps straight to the new number or, when
 * setDelayed(true) was called just before, counts toward it for up to REFRESH_TIME seconds. The
 * shown number lives in currentValue and the count target in newValue.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.util.NumberUtil;

public abstract class ProgressLabel extends Table {
    private Label label;
    private long lastMaxValue;
    private float currentValue, newValue;
    private Image image;
    private float refreshTimeRest;
    private static final float REFRESH_TIME = 1.5f;
    private boolean delayed;

    public ProgressLabel() {
        this(null);
    }

    public ProgressLabel(TextureRegion region) {
        this.label = createLabel();

        if (region != null) {
            this.image = new Image(region);
            add(image).size(label.getStyle().font.getLineHeight()).padRight(label.getStyle().font.getLineHeight() / 8f);
        }
        // Neither the label nor its children take touch input.
        setTouchable(Touchable.disabled);
        add(label);
    }

    protected Label createLabel() {
        return GameApplication.get().createLabel("0 / 0");
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public Vector2 getImagePosition() {
        return localToStageCoordinates(new Vector2(image.getX(), image.getY()));
    }

    @Override
    public void act(float delta) {
        refreshLabel(delta);
        super.act(delta);
    }

    protected void refreshText() {
        label.setText(NumberUtil.toHumanFormat((long) currentValue) + " / " + NumberUtil.toHumanFormat(lastMaxValue));
        invalidate();
    }

    private void refreshLabel(float delta) {
        long newMaxValue = getMaxValue();
        if (lastMaxValue != newMaxValue) {
            lastMaxValue = newMaxValue;
            refreshText();
        }

        // A count is running. Each frame moves currentValue toward newValue by the remaining
        // difference times delta, but by at least one unit, and stops exactly on the target if it
        // overshoots. E.g. 0 toward 100 at delta 0.016 steps 1.6, and a remaining 10 steps 1. When
        // the time runs out the value snaps to the target.
        if (refreshTimeRest > 0f) {
            refreshTimeRest -= delta;
            if (refreshTimeRest > 0f) {
                float mod = (newValue - currentValue) * delta;
                if (mod >= 0) {
                    currentValue += Math.max(1f, mod);
                    if (currentValue > newValue) {
                        currentValue = newValue;
                        refreshTimeRest = 0;
                    }
                } else {
                    currentValue += Math.min(-1f, mod);
                    if (currentValue < newValue) {
                        currentValue = newValue;
                        refreshTimeRest = 0;
                    }
                }
            } else {
                currentValue = newValue;
            }
            refreshText();
        } else {
            // New values are polled only when no count is running. This local newValue shadows the
            // field, which is set only in the delayed branch.
            float newValue = getValue();
            if (newValue != currentValue) {
                if (delayed) {
                    this.newValue = newValue;
                    refreshTimeRest = REFRESH_TIME;
                } else {
                    currentValue = newValue;
                    refreshText();
                }
                // delayed is one-shot: it affects only the next change seen.
                delayed = false;
            }
        }
    }

    protected abstract long getValue();

    protected abstract long getMaxValue();
}
