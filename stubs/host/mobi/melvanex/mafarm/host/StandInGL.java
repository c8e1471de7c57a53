// Stand-in for the renderer (Robolectric has no GPU): a GL20 and GL10 that draw nothing, hand out
// increasing object ids, report every shader, program and frame buffer as ready, and answer the
// few queries libGDX makes; all else returns defaults.
package mobi.melvanex.mafarm.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

final class StandInGL {
    private StandInGL() {
    }

    static GL20 gl20() {
        return (GL20) create(GL20.class);
    }

    static GL10 gl10() {
        return (GL10) create(GL10.class);
    }

    private static Object create(Class<?> type) {
        final AtomicInteger ids = new AtomicInteger(1);
        return Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            // Same text for every name asked, while real GL answers vendor, renderer, version and
            // extensions separately.
            if (name.equals("glGetString")) {
                return "OpenGL ES 2.0 stand-in";
            }
            if (name.startsWith("glCreate")) {
                return ids.getAndIncrement();
            }
            if (name.startsWith("glGen") && args != null && args.length == 0) {
                return ids.getAndIncrement();
            }
            if (name.startsWith("glGen") && args != null && args[args.length - 1] instanceof IntBuffer) {
                IntBuffer buffer = (IntBuffer) args[args.length - 1];
                while (buffer.hasRemaining()) {
                    buffer.put(ids.getAndIncrement());
                }
                ((Buffer) buffer).flip();
                return null;
            }
            if (name.equals("glCheckFramebufferStatus")) {
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            }
            if (name.equals("glGetIntegerv") || name.startsWith("glGetShaderiv") || name.startsWith("glGetProgramiv")) {
                IntBuffer out = (IntBuffer) args[args.length - 1];
                int pname = (Integer) args[args.length - 2];
                int value = 0;
                // Fixed answers here: a real driver reports its own texture size limit and the
                // actual compile or link result.
                if (pname == GL20.GL_MAX_TEXTURE_SIZE) {
                    value = 4096;
                } else if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                    value = 1;
                }
                out.put(out.position(), value);
                return null;
            }
            if (name.equals("glGetShaderInfoLog") || name.equals("glGetProgramInfoLog")) {
                return "";
            }
            // Every attribute and uniform gets location 0, whereas real GL gives distinct
            // locations, or -1 for unknown names.
            if (name.equals("glGetAttribLocation") || name.equals("glGetUniformLocation")) {
                return 0;
            }
            return defaultValue(method);
        });
    }

    private static Object defaultValue(Method method) {
        Class<?> r = method.getReturnType();
        if (r == boolean.class) {
            return false;
        }
        if (r == int.class) {
            return 0;
        }
        if (r == float.class) {
            return 0f;
        }
        if (r == long.class) {
            return 0L;
        }
        return null;
    }
}
