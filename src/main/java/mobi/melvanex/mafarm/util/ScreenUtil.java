/*
 * Screen helpers: one builds an image that covers the whole screen while keeping its texture's
 * aspect ratio, one draws a cached frame-rate label right-aligned across the screen width, and one
 * shortens names for display.
 */
package mobi.melvanex.mafarm.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

public class ScreenUtil {

    /**
     * Holds one string per FPS value seen, so drawing reuses a label instead of building a new
     * string each frame.
     */
    private static Map<Integer, String> fpsMap = new HashMap<Integer, String>();

    /**
     * Scales the image to cover the screen and centres it, so the excess on one axis lies
     * off-screen. A 2:1 texture on a 1000x1000 screen takes the first branch: w = 1000*2/1 = 2000
     * and x = -500, so 500 pixels stick out on each side.
     */
    public static Actor createFullscreenImage(Texture texture) {
        float textureRatio = (float)texture.getWidth() / texture.getHeight();
        float screenRatio = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        Image image = new Image(texture);

        if (screenRatio < textureRatio) {
            float h = Gdx.graphics.getHeight();
            float w = Gdx.graphics.getWidth() * textureRatio / screenRatio;
            float x = -(w - Gdx.graphics.getWidth()) / 2.0F;
            float y = 0.0F;
            image.setBounds(x, y, w, h);
        } else {
            float w = Gdx.graphics.getWidth();
            // A texture no wider than the screen fills the width, and its height grows by
            // screenRatio/textureRatio.
            float h = Gdx.graphics.getHeight() * screenRatio / textureRatio;
            float x = 0.0F;
            float y = -(h - Gdx.graphics.getHeight()) / 2.0F;
            image.setBounds(x, y, w, h);
        }

        return image;
    }

    public static void drawFps(Batch batch, BitmapFont font){

        int fps = Gdx.graphics.getFramesPerSecond();
        String sFps = fpsMap.get(fps);
        if (sFps == null){
            sFps = fps + " ";
            fpsMap.put(fps, sFps);
        }
        font.draw(batch,  sFps, 0, font.getLineHeight(), Gdx.graphics.getWidth(), Align.right, true);
    }

    public static String getShortName(String name){
        // Null and names of up to 8 characters are returned unchanged; longer names keep their
        // first 8 characters plus "...", for 11 characters at most.
        if (name == null || name.length() <= 8){
            return name;
        } else {
            return name.substring(0,8)+"...";
        }
    }
}
