/*
 * getTextureInfo takes out the first pooled texture of the requested size or creates one,
 * saveTextureInfo puts one back, and deleteTextures frees every pooled texture.
 */
package net.daum.mf.imagefilter.renderer.gl.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps textures for reuse by size. A texture already in the pool is not added twice, or it would
 * be handed out twice and one texture would end up as both input and render target.
 */
public class TextureInfoPool {

	private ArrayList<TextureInfo> textureInfos = new ArrayList<TextureInfo>();

	/**
	 * Takes a pooled texture of this size, or creates one.
	 */
	public TextureInfo getTextureInfo(int width, int height) {
		Iterator<TextureInfo> iter = textureInfos.iterator();
		while (iter.hasNext()) {
			TextureInfo textureInfo = iter.next();
			if (textureInfo.getWidth() == width && textureInfo.getHeight() == height) {
				// Removing it means only one caller holds the texture until it is saved back.
				iter.remove();
				return textureInfo;
			}
		}
		return new TextureInfo(width, height);
	}

	public void saveTextureInfo(TextureInfo textureInfo) {
		if (textureInfo != null && !textureInfos.contains(textureInfo)) {
			textureInfos.add(textureInfo);
		}
	}

	/**
	 * Only textures currently in the pool are deleted; ones handed out and not saved back stay
	 * allocated.
	 */
	public void deleteTextures() {
		for (TextureInfo textureInfo : textureInfos) {
			textureInfo.deleteTexture();
		}
		textureInfos.clear();
	}
}
