/*
 * Stand-in for the device's OpenGL ES and its render thread (there is no GPU here): it hands a
 * GLSurfaceView's renderer the calls the GL thread would, surface created, surface changed to
 * 640x960 and frames, with a GL10 that draws nothing and gives out texture ids.
 */
package glstub;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

public class RenderThread {
	public static final int WIDTH = 640;
	public static final int HEIGHT = 960;

	private final GLSurfaceView.Renderer renderer;
	private int textures = 0;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
					for (int i = 0; i < (Integer) args[0]; i++) {
						((int[]) args[1])[(Integer) args[2] + i] = ++textures;
					}
				}
				Class<?> type = method.getReturnType();
				return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
			});

	/** Takes the renderer that the screen gave its view, and creates and sizes the surface. */
	public RenderThread(GLSurfaceView view) throws ReflectiveOperationException {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (GLSurfaceView.Renderer) field.get(view);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	public void frame() {
		renderer.onDrawFrame(gl);
	}
}
