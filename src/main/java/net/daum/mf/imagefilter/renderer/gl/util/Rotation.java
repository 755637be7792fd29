/*
 * Only three rotations exist; there is no value for 180 degrees.
 */
package net.daum.mf.imagefilter.renderer.gl.util;

/**
 * Rotation of the image on the output; 90 and 270 swap the output sides when scaling.
 */
public enum Rotation {
	NORMAL, ROTATION_90, ROTATION_270
}
