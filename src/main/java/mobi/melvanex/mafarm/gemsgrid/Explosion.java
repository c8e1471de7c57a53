/*
 * Plays a one-shot animation stretched over the actor's bounds and removes the actor from its
 * parent once the animation has run out.
 */
package mobi.melvanex.mafarm.gemsgrid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Explosion extends Actor {

    private float lifeTime;
    private Animation<TextureRegion> animation;

    public Explosion(Animation<TextureRegion> animation) {
        this.animation = animation;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Removal happens on the first act after the elapsed time passes the animation's end.
        if (animation.isAnimationFinished(lifeTime))
            remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Time advances here, by the frame's global delta rather than act's delta, so the
        // animation clock runs only while the actor is drawn.
        lifeTime += Gdx.graphics.getDeltaTime();
        batch.draw(animation.getKeyFrame(lifeTime), getX(), getY(), getWidth(), getHeight());
    }
}
