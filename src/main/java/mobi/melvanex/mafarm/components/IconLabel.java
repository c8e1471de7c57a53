/*
 * Shows an optional icon and a text label for a number taken from getValue, and re-reads that
 * number on every act. When the label is marked delayed, the next change is animated: the text
 * counts from the old number toward the new one for up to REFRESH_TIME seconds instead of jumping.
 * Subclasses provide getValue, and can change the text through formatValue or the label through
 * createLabel.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.util.NumberUtil;

public abstract class IconLabel extends Table {
    /**
     * Length of a delayed count-up, in seconds.
     */
    private static final float REFRESH_TIME = 0.3f;
    private Image image;
    private Label label;
    /**
     * A one-shot flag, cleared as soon as the next change in value is picked up.
     */
    private boolean delayed;
    private float refreshTimeRest;
    /**
     * The target value of a running animation.
     */
    private float newValue;
    /**
     * The value currently shown; it starts at 0.
     */
    private float currentValue;

    public IconLabel() {
        this(null);
    }

    public IconLabel(TextureRegion region) {
        setTouchable(Touchable.disabled);
        // createLabel runs inside this constructor and calls getValue. Overrides therefore run
        // before any subclass instance field is assigned.
        label = createLabel();
        if (region != null) {
            image = new Image(region);
            // The icon is a square the height of a font line, followed by a gap of one eighth of
            // that; a line height of 32 gives a 32-pixel icon and a 4-pixel gap.
            add(image).size(label.getStyle().font.getLineHeight()).padRight(label.getStyle().font.getLineHeight() / 8);
        }
        add(label);
    }

    protected Label createLabel() {
        return GameApplication.get().createLabel(formatValue(getValue()));
    }

    public Vector2 getImageSize() {
        // Requires an icon; image stays null when the label is built with a null region.
        return new Vector2(image.getWidth(), image.getHeight());
    }

    public Vector2 getImagePosition() {
        return localToStageCoordinates(new Vector2(image.getX(), image.getY()));
    }

    public IconLabel setLabelColor(Color color) {
        label.setColor(color);
        return this;
    }

    public void setText(String text) {
        label.setText(text);
        // Packing after each text change resizes the table to fit the new text.
        pack();
    }

    protected abstract long getValue();

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    @Override
    public void act(float delta) {
        refreshLabel(delta);
        super.act(delta);
    }

    public void refreshLabel(float delta) {
        // A positive rest time means an animation is running.
        if (refreshTimeRest > 0) {
            refreshTimeRest -= delta;
            if (refreshTimeRest > 0) {
                // Each frame moves by the remaining gap times delta, but by at least one unit. A
                // gap of 100 with delta 0.016 moves 1.6; a gap of 3 still moves 1.
                float dx = (newValue - currentValue) * delta;
                if (dx >= 0) {
                    currentValue += Math.max(1, dx);
                    // Overshooting clamps to the target and ends the animation early.
                    if (currentValue > newValue) {
                        currentValue = newValue;
                        refreshTimeRest = 0;
                    }
                } else {
                    currentValue += Math.min(-1, dx);
                    if (currentValue < newValue) {
                        currentValue = newValue;
                        refreshTimeRest = 0;
                    }
                }
            } else {
                // Time has run out, so the value jumps straight to the target.
                currentValue = newValue;
            }
            // The text is updated on every animated frame, using the value truncated to a whole
            // number.
            setText(formatValue((long) currentValue));
        } else {
            // When idle, the text is updated only when the source value differs from the one
            // shown.
            float value = getValue();
            if (value != currentValue) {
                // A delayed change starts the countdown instead of updating immediately.
                if (delayed) {
                    newValue = value;
                    refreshTimeRest = REFRESH_TIME;
                } else {
                    currentValue = value;
                    setText(formatValue((long) value));
                }
                delayed = false;
            }
        }
    }

    protected String formatValue(long value) {
        // Default formatting, which subclasses override to show raw digits or wrap the number in
        // other text.
        return NumberUtil.toHumanFormat(value);
    }

}
