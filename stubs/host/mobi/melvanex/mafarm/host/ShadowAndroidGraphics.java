// Stand-in for the device's EGL (Robolectric has none): lets libGDX's AndroidGraphics start
// without reaching the EGL natives. Registered for every test in robolectric.properties.
package mobi.melvanex.mafarm.host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import javax.microedition.khronos.egl.EGLConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Always true here, whereas libGDX's version asks EGL whether GLES 2.0 is supported.
        return true;
    }

    @Implementation
    protected void logConfig(EGLConfig config) {
    }
}
