/*
 * Draws a horizontal bar behind the table's children. A full-size background rectangle comes
 * first, then a left-aligned foreground rectangle whose width is getValue() scaled against
 * getMaxValue(). Both use the shared white box, tinted per draw, and the batch colour is restored
 * before the children draw.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.config.GameConfig;

public abstract class ProgressBar extends Table {

    private Color backColor, foreColor;

    public ProgressBar(Color backColor, Color foreColor) {
        this.backColor = backColor;
        this.foreColor = foreColor;
    }

    public ProgressBar() {
    }

    @Override
    public void draw(Batch batch, float alpha) {
        float old = batch.getPackedColor();
        // Pixels per value unit; a max of zero or less gives 0, so only the background shows. E.g.
        // width 200, max 50, value 10 gives 4 * 10 = 40 px of foreground.
        float mul = getMaxValue() > 0 ? getWidth() / getMaxValue() : 0;

        float foreGroundWidth = getValue() * mul;
        // Null colours, as left by the no-arg constructor, fall back to the GameConfig experience
        // colours.
        if (backColor == null) {
            batch.setColor(GameConfig.EXP_BACKGROUND);
        } else {
            batch.setColor(backColor);
        }
        batch.draw(GameApplication.get().whiteBox, getX(), getY(), getWidth(), getHeight());

        if (foreColor == null) {
            batch.setColor(GameConfig.EXP_FOREGROUND);
        } else {
            batch.setColor(foreColor);
        }
        batch.draw(GameApplication.get().whiteBox, getX(), getY(), foreGroundWidth, getHeight());
        batch.setPackedColor(old);
        super.draw(batch, alpha);
    }

    protected abstract long getValue();

    protected abstract long getMaxValue();
}
