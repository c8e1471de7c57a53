/*
 * A BasePlantBanner that keeps plant 0 and replaces the circle with the number-board nine-patch
 * and wider padding.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import mobi.melvanex.mafarm.GameApplication;

public class BuildingBanner extends BasePlantBanner {

    public BuildingBanner(int x, int y, float width) {
        super(x, y, width);
    }

    @Override
    protected void initBackground() {
        // The zero min size lets the nine-patch stretch to the content instead of enforcing its
        // own size.
        BaseDrawable bg = new NinePatchDrawable(GameApplication.get().numberBoardNinePatch);
        bg.setMinSize(0, 0);
        setBackground(bg);
    }

    @Override
    protected void initPad(float width) {
        // For width 90 this gives 10 instead of the base class's 7.5.
        pad(width / 9);
    }
}
