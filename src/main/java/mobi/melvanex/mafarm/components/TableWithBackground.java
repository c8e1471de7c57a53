/*
 * Table whose background is a drawable built from a texture region, from a nine-patch (optionally
 * tinted to 66% opacity), or passed in directly. All constructors end in the drawable one.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TableWithBackground extends Table {

    private static final Color transparentColor = new Color(1f, 1f, 1f, 0.66f);
    private static final Color solidColor = new Color(1f, 1f, 1f, 1f);

    public TableWithBackground(TextureRegion tex) {
        this(new TextureRegionDrawable(tex));
    }

    public TableWithBackground(NinePatch ninePatch) {
        this(ninePatch, false);
    }

    public TableWithBackground(NinePatch ninePatch, boolean translucent) {
        this(new NinePatchDrawable(ninePatch).tint(translucent ? transparentColor : solidColor));
    }

    public TableWithBackground(BaseDrawable drawable) {
        // Zeroing the drawable's minimum size keeps the background image from setting the table's
        // minimum size, so the content and cells decide the layout.
        drawable.setMinSize(0, 0);
        setBackground(drawable);
    }

    /**
     * Returns this so it can be chained right after construction.
     */
    public TableWithBackground setTouchable() {
        setTouchable(Touchable.enabled);
        return this;
    }
}
