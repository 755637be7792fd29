package stubs.gpu;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GPU behind android.opengl.GLES20 (Robolectric runs no OpenGL). Each thread is
 * one context. Textures are RGBA byte arrays. glDrawArrays copies the texture bound to unit 0 into
 * the colour attachment of the bound framebuffer (no shader runs, so a filter gives its input
 * back; drawing from the attached texture itself gives black), and glReadPixels reads that
 * attachment. A shader compiles when it has a main(); a program links when every varying its
 * fragment shader reads is declared by its vertex shader, and the uniforms and attributes declared
 * in its sources get locations.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

	static final int MAX_TEXTURE_SIZE = 4096;
	private static final Pattern DECLARATION = Pattern.compile("\\b(uniform|attribute|varying)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)");

	static class Texture {
		int width;
		int height;
		byte[] rgba = new byte[0];
	}

	static class Shader {
		int type;
		String source = "";
		boolean compiled;
		Map<String, Set<String>> names = new HashMap<String, Set<String>>();
	}

	static class Program {
		List<Shader> shaders = new ArrayList<Shader>();
		boolean linked;
		List<String> uniforms = new ArrayList<String>();
		List<String> attributes = new ArrayList<String>();
	}

	static class Context {
		int nextName = 1;
		int activeUnit;
		int[] boundTextures = new int[32];
		int boundFramebuffer;
		Map<Integer, Texture> textures = new HashMap<Integer, Texture>();
		Map<Integer, Integer> attachments = new HashMap<Integer, Integer>();
		Map<Integer, Shader> shaders = new HashMap<Integer, Shader>();
		Map<Integer, Program> programs = new HashMap<Integer, Program>();
	}

	/**
	 * Each thread gets its own fresh context on first use, with no EGL setup, so no names or
	 * objects are ever shared between threads.
	 */
	private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<Context>() {
		@Override
		protected Context initialValue() {
			return new Context();
		}
	};

	static Context gl() {
		return CONTEXT.get();
	}

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		// Only GL_MAX_TEXTURE_SIZE is answered; any other pname leaves params untouched, where GL
		// writes a value.
		if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
			params[offset] = MAX_TEXTURE_SIZE;
		}
	}

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) {
			textures[offset + i] = gl().nextName++;
			gl().textures.put(textures[offset + i], new Texture());
		}
	}

	@Implementation
	protected static void glDeleteTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) {
			gl().textures.remove(textures[offset + i]);
		}
	}

	@Implementation
	protected static void glActiveTexture(int texture) {
		gl().activeUnit = texture - GLES20.GL_TEXTURE0;
	}

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		gl().boundTextures[gl().activeUnit] = texture;
	}

	static Texture boundTexture() {
		return gl().textures.get(gl().boundTextures[gl().activeUnit]);
	}

	@Implementation
	protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		Texture texture = boundTexture();
		if (texture == null) {
			return;
		}
		texture.width = width;
		texture.height = height;
		// Format, type, internal format and level are ignored: data is always taken as 4-byte
		// RGBA, and a short or null buffer leaves the rest zero.
		texture.rgba = new byte[width * height * 4];
		if (pixels instanceof ByteBuffer) {
			ByteBuffer src = ((ByteBuffer) pixels).duplicate();
			src.get(texture.rgba, 0, Math.min(texture.rgba.length, src.remaining()));
		} else if (pixels instanceof IntBuffer) {
			IntBuffer src = ((IntBuffer) pixels).duplicate();
			ByteBuffer dst = ByteBuffer.wrap(texture.rgba).order(ByteOrder.nativeOrder());
			while (src.hasRemaining() && dst.remaining() >= 4) {
				dst.putInt(src.get());
			}
		}
	}

	@Implementation
	protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
		for (int i = 0; i < n; i++) {
			framebuffers[offset + i] = gl().nextName++;
		}
	}

	@Implementation
	protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
		for (int i = 0; i < n; i++) {
			gl().attachments.remove(framebuffers[offset + i]);
		}
	}

	@Implementation
	protected static void glBindFramebuffer(int target, int framebuffer) {
		gl().boundFramebuffer = framebuffer;
	}

	@Implementation
	protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		// Attachment point and target are ignored: each framebuffer has one colour attachment, and
		// attaching another texture replaces it.
		gl().attachments.put(gl().boundFramebuffer, texture);
	}

	static Texture colourAttachment() {
		Integer name = gl().attachments.get(gl().boundFramebuffer);
		return name == null ? null : gl().textures.get(name);
	}

	/**
	 * Copies unit 0's texture over the whole colour attachment, nearest texel per pixel.
	 */
	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		// Mode, first, count and the current program are ignored, and the source is always unit 0
		// whatever unit is active.
		Texture src = gl().textures.get(gl().boundTextures[0]);
		Texture dst = colourAttachment();
		if (src == null || dst == null || src.width == 0 || src.height == 0) {
			return;
		}
		if (src == dst) {
			// Reading the texture being drawn into is undefined in GL; here it comes out black.
			Arrays.fill(dst.rgba, (byte) 0);
			return;
		}
		for (int y = 0; y < dst.height; y++) {
			for (int x = 0; x < dst.width; x++) {
				// Example: a 4x4 source onto a 2x2 attachment gives pixel (1,1) from texel (2,2),
				// since ((1*4/2)*4 + 1*4/2)*4 = byte 40.
				int from = ((y * src.height / dst.height) * src.width + x * src.width / dst.width) * 4;
				System.arraycopy(src.rgba, from, dst.rgba, (y * dst.width + x) * 4, 4);
			}
		}
	}

	@Implementation
	protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		// Format and type are ignored: bytes come out as stored, and pixels outside the attachment
		// stay zero.
		Texture src = colourAttachment();
		if (src == null) {
			return;
		}
		byte[] out = new byte[width * height * 4];
		for (int row = 0; row < height && y + row < src.height; row++) {
			int length = Math.max(0, Math.min(width, src.width - x)) * 4;
			System.arraycopy(src.rgba, ((y + row) * src.width + x) * 4, out, row * width * 4, length);
		}
		if (pixels instanceof ByteBuffer) {
			((ByteBuffer) pixels).duplicate().put(out, 0, Math.min(out.length, pixels.remaining()));
		} else if (pixels instanceof IntBuffer) {
			IntBuffer dst = ((IntBuffer) pixels).duplicate();
			ByteBuffer outBytes = ByteBuffer.wrap(out).order(ByteOrder.nativeOrder());
			while (dst.hasRemaining() && outBytes.remaining() >= 4) {
				dst.put(outBytes.getInt());
			}
		}
	}

	@Implementation
	protected static int glCreateShader(int type) {
		Shader shader = new Shader();
		shader.type = type;
		gl().shaders.put(gl().nextName, shader);
		return gl().nextName++;
	}

	@Implementation
	protected static void glShaderSource(int shader, String string) {
		gl().shaders.get(shader).source = string;
	}

	@Implementation
	protected static void glCompileShader(int name) {
		Shader shader = gl().shaders.get(name);
		// Compiles whenever the source contains "void main"; nothing else in the syntax is
		// checked.
		shader.compiled = shader.source.contains("void main");
		Matcher m = DECLARATION.matcher(shader.source);
		while (m.find()) {
			if (!shader.names.containsKey(m.group(1))) {
				shader.names.put(m.group(1), new LinkedHashSet<String>());
			}
			shader.names.get(m.group(1)).add(m.group(2));
		}
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		if (pname == GLES20.GL_COMPILE_STATUS) {
			params[offset] = gl().shaders.get(shader).compiled ? 1 : 0;
		}
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader) {
		return gl().shaders.get(shader).compiled ? "" : "no main()";
	}

	@Implementation
	protected static void glDeleteShader(int shader) {
		gl().shaders.remove(shader);
	}

	@Implementation
	protected static int glCreateProgram() {
		gl().programs.put(gl().nextName, new Program());
		return gl().nextName++;
	}

	@Implementation
	protected static void glAttachShader(int program, int shader) {
		gl().programs.get(program).shaders.add(gl().shaders.get(shader));
	}

	@Implementation
	protected static void glDetachShader(int program, int shader) {
		Program p = gl().programs.get(program);
		if (p != null) {
			p.shaders.remove(gl().shaders.get(shader));
		}
	}

	static Set<String> declared(Shader shader, String kind) {
		Set<String> names = shader == null ? null : shader.names.get(kind);
		return names == null ? new LinkedHashSet<String>() : names;
	}

	@Implementation
	protected static void glLinkProgram(int name) {
		Program program = gl().programs.get(name);
		Shader vertex = null;
		Shader fragment = null;
		for (Shader shader : program.shaders) {
			if (shader.type == GLES20.GL_VERTEX_SHADER) {
				vertex = shader;
			} else {
				fragment = shader;
			}
		}
		program.linked = vertex != null && fragment != null && vertex.compiled && fragment.compiled
				&& declared(vertex, "varying").containsAll(declared(fragment, "varying"));
		program.uniforms.clear();
		program.uniforms.addAll(declared(vertex, "uniform"));
		program.uniforms.addAll(declared(fragment, "uniform"));
		program.attributes.clear();
		program.attributes.addAll(declared(vertex, "attribute"));
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
		if (pname == GLES20.GL_LINK_STATUS) {
			params[offset] = gl().programs.get(program).linked ? 1 : 0;
		}
	}

	@Implementation
	protected static String glGetProgramInfoLog(int program) {
		return gl().programs.get(program).linked ? "" : "varyings do not match";
	}

	@Implementation
	protected static void glDeleteProgram(int program) {
		gl().programs.remove(program);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		Program p = gl().programs.get(program);
		// Every declared uniform gets a location, used or not, where GL locates only active ones;
		// a name declared in both shaders gives the vertex shader's index.
		return p == null || !p.linked ? -1 : p.uniforms.indexOf(name);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		Program p = gl().programs.get(program);
		return p == null || !p.linked ? -1 : p.attributes.indexOf(name);
	}
}
