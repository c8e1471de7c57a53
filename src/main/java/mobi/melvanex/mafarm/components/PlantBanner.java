/*
 * A plant banner bound to a Building. It shows a light circle when the building reports ready, and
 * a dark circle drawn at reduced alpha otherwise. It polls field.isReady() on every act and swaps
 * the background only when the answer changes.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.model.Building;

public class PlantBanner extends BasePlantBanner {
    private boolean ready;
    private TextureRegionDrawable circleLightBg;
    private TextureRegionDrawable circleDarkBg;
    public Building field;
    
    public PlantBanner(Building field, float width) {
        // The base constructor has already set the dark circle and packed. The updateState call
        // below replaces that background once the ready state is known.
        super(field.x, field.y, field.plant, width);
        this.field = field;
        ready = field.isReady();
        // Both drawables are built once with a zero min size, so switching between them never
        // changes the banner's size.
        circleLightBg = new TextureRegionDrawable(GameApplication.get().circleLight);
        circleLightBg.setMinSize(0, 0);
        circleDarkBg = new TextureRegionDrawable(GameApplication.get().circleDark);
        circleDarkBg.setMinSize(0, 0);
        updateState();
        pack();
    }

    private void updateState() {
        if (ready) {
            setBackground(circleLightBg);
        } else {
            setBackground(circleDarkBg);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float color = batch.getPackedColor();
        // A banner that is not ready draws with a fixed alpha of 0.75 in place of the parent's
        // alpha.
        super.draw(batch, !ready ? 0.75f : parentAlpha);
        // Restores the batch colour from before drawing, so the alpha change does not carry over
        // to actors drawn later.
        batch.setPackedColor(color);
    }

    @Override
    public void act(float delta) {
        if(ready != field.isReady()) {
            ready = field.isReady();
            updateState();
        }
        super.act(delta);
    }
}
