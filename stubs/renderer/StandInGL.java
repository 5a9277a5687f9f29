// Stand-in for the device's OpenGL ES renderer (com.badlogic.gdx.graphics.GL20 and GL30): nothing
// is drawn. glGen*/glCreate* hand out ids, shaders compile and programs link (with no active
// attributes or uniforms), a framebuffer is complete, and glGetIntegerv gives a size; every other
// query answers zero, false or an empty string.
package renderer;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class StandInGL {

    /** The size that glGetIntegerv answers, e.g. for GL_MAX_TEXTURE_SIZE. */
    public static final int SIZE = 4096;

    private int lastId;

    public static GL30 create() {
        StandInGL gl = new StandInGL();
        return (GL30) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] {GL30.class},
                (proxy, method, args) -> gl.answer(method, args));
    }

    private Object answer(Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class) {
                return ++lastId;
            }
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (int) args[0]; i++) {
                ids.put(ids.position() + i, ++lastId);
            }
            return null;
        }
        switch (name) {
            case "glGetShaderiv":
            case "glGetProgramiv":
                int pname = (int) args[1];
                boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                        || pname == GL20.GL_VALIDATE_STATUS;
                IntBuffer params = (IntBuffer) args[2];
                params.put(params.position(), status ? 1 : 0);
                return null;
            case "glGetIntegerv":
                IntBuffer values = (IntBuffer) args[1];
                values.put(values.position(), SIZE);
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetUniformLocation":
                return ++lastId;
            case "glGetAttribLocation":
                return -1;
            case "glGetString":
                return (int) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
            default:
                break;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == String.class) {
            return "";
        }
        return null;
    }
}
