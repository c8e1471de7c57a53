/*
 * Shows a plant's texture inside a padded table over a circle background, with every size derived
 * from one width value. The constructor calls initPad, initBackground and initContent in that
 * order and then packs. Subclasses change the padding, background or content by overriding these
 * hooks. The hooks run from the super constructor, so they execute before any subclass field is
 * assigned.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import mobi.melvanex.mafarm.GameApplication;

public class BasePlantBanner extends Table {
    public int x;
    public int y;
    public int plant;

    public BasePlantBanner(int x, int y, float width) {
        this(x, y, 0, width);
    }

    public BasePlantBanner(int x, int y, int plant, float width) {
        this.x = x;
        this.y = y;
        this.plant = plant;
        initPad(width);
        initBackground();
        initContent(width);
        pack();
    }

    protected void initPad(float width) {
        // Padding is one twelfth of the width; for width 120 this gives 10 on every side.
        pad(width / 12);
    }

    protected void initBackground() {
        TextureRegionDrawable bg = new TextureRegionDrawable(GameApplication.get().circleDark);
        // Zeroing the min size keeps the circle texture's own dimensions from raising the table's
        // preferred size, so the circle shrinks to the content plus padding.
        bg.setMinSize(0, 0);
        setBackground(bg);
    }

    protected void initContent(float width) {
        // The image cell is a square of one fifth of the width; for width 120 it is 24 by 24.
        add(new Image(GameApplication.get().getPlantTexture(plant))).size(width / 5);

    }
}
