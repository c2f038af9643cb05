/*
 * Drives the renderer it is given as a GL thread would, on onResume and requestRender, with a fake
 * GL10.
 */
package elvatix.android.games.helmknight;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's GL driver and audio, which Robolectric does not have. Robolectric
 * never creates a surface, so this shadow of GLSurfaceView calls the renderer that GameView hands
 * it as the GL thread would: a new 800x480 surface on every resume (texture names start afresh),
 * and a frame on every requestRender(). Its GL10 fills glGenTextures with fresh names, answers
 * glGetString and draws nothing. Every sound gets media info, so MediaPlayer.create succeeds.
 */
@Implements(GLSurfaceView.class)
public class GLDriverShadow extends ShadowGLSurfaceView {
	public static final int WIDTH = 800, HEIGHT = 480;
	private GLSurfaceView.Renderer renderer;
	private int textureNames;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> answer(method, args));

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume() {
		textureNames = 0;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	@Implementation
	protected void requestRender() {
		renderer.onDrawFrame(gl);
	}

	private Object answer(Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = ++textureNames;
		} else if (method.getName().equals("glGetString")) {
			return "GL_OES_vertex_buffer_object GL_OES_draw_texture";
		}
		Class<?> type = method.getReturnType();
		// Unlike a real GL10, every other call draws nothing and returns 0, false or null.
		return type == int.class ? 0 : type == boolean.class ? (Object) false : null;
	}
}
