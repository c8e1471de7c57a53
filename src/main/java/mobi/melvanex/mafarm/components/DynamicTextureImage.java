/*
 * Draws whatever texture region a subclass returns, asking again on every draw, so the picture can
 * change from frame to frame without rebuilding the actor.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class DynamicTextureImage extends Actor {

    @Override
    public void draw(Batch batch, float parentAlpha) {
        TextureRegion texture = getTexture();
        if (texture != null) {
            // Scales around the origin: the offset origin*(1-scale) keeps the origin point fixed,
            // e.g. originX 10 with scaleX 0.5 moves x right by 5.
            batch.draw(texture,
                    getX() + (getOriginX() - getOriginX() * getScaleX()),
                    getY() + (getOriginY() - getOriginY() * getScaleY()),
                    getWidth() * getScaleX(),
                    getHeight() * getScaleY());
        }
    }

    /**
     * Returning null skips drawing for that frame.
     */
    protected abstract TextureRegion getTexture();
}
