/*
 * Opens one FreeType generator from an internal asset path when constructed, and turns each
 * getBitmapFont call into a newly rasterised BitmapFont of the given pixel size and color.
 */
package mobi.melvanex.mafarm.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

/**
 * Builds bitmap fonts of one TrueType font from the internal assets. The fonts it returns outlive
 * it; dispose() frees only the generator.
 */
public class FontGenerator implements Disposable {
    private final FreeTypeFontGenerator generator;

    public FontGenerator(String fontPath) {
        generator = new FreeTypeFontGenerator(Gdx.files.internal(fontPath));
    }

    /**
     * Nothing is cached: two calls with the same size and color give two separate fonts, and each
     * one is the caller's to dispose.
     */
    public BitmapFont getBitmapFont(int size, Color color) {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = size;
        parameter.color = color;
        return generator.generateFont(parameter);
    }

    @Override
    public void dispose() {
        generator.dispose();
    }
}
