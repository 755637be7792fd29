/*
 * compileShader builds one shader stage, linkProgram links a program and checks the result, and
 * destroyShaders frees both stages and the program; failures are logged under TAG.
 */
package net.daum.mf.imagefilter.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links the shaders of a filter program. Needs a current GL context.
 */
public class ShaderUtils {

	private static final String TAG = "ShaderUtils";

	/**
	 * Returns the shader handle, or -1 when it does not compile.
	 */
	public static int compileShader(int program, int type, String source) {
		// The program argument only appears in the log message; this method does not attach the
		// shader.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "program " + program + ": " + GLES20.glGetShaderInfoLog(shader));
			// The failed shader is deleted, so the caller gets -1 and has nothing to release.
			GLES20.glDeleteShader(shader);
			return -1;
		}
		return shader;
	}

	public static boolean linkProgram(int program) {
		GLES20.glLinkProgram(program);

		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] == 0) {
			Log.e(TAG, "program " + program + ": " + GLES20.glGetProgramInfoLog(program));
			return false;
		}
		return true;
	}

	public static void destroyShaders(int vertexShader, int fragShader, int program) {
		// Shaders are detached before deletion, since GL frees an attached shader only once it is
		// detached.
		GLES20.glDetachShader(program, vertexShader);
		GLES20.glDetachShader(program, fragShader);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragShader);
		GLES20.glDeleteProgram(program);
	}
}
