/*
 * Supplies GLSL ES shader source and optional lookup-table data for an image filter. The base
 * vertex shader passes position and texture coordinate straight through, and the base fragment
 * shader outputs the sampled texOrigin pixel unchanged. Subclasses override initialize and the
 * getters, and can build a grayscale lookup texture with convertColorToRGBA8888 and nextPOT.
 */
package net.daum.mf.imagefilter.filter.shader;

import java.util.Map;

public class BasicShader {
	
	protected float width;
	protected float height;
	
	/**
	 * Stores only the image size, converted to float fields; params and glProgramId are unused
	 * here, so subclasses call super and then read their own keys.
	 */
	public void initialize(Map<String, String> params, int glProgramId, int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public String getVertexShader() {
		StringBuilder vShaderStr = new StringBuilder();
		vShaderStr.append("attribute vec4 a_position;                 \n");
		vShaderStr.append("attribute vec2 a_texCoord;                 \n");
		vShaderStr.append("varying vec2 v_texCoord;                   \n");
		vShaderStr.append("void main()                                \n");
		vShaderStr.append("{                                          \n");
		vShaderStr.append("   gl_Position = a_position;\t\t  \t   \n");
		vShaderStr.append("   v_texCoord = a_texCoord;                \n");
		vShaderStr.append("}                                          \n");
		
		return vShaderStr.toString();
	}
	
	public String getFragmentShader() {
		StringBuilder fragmentShaderStr = new StringBuilder();
		fragmentShaderStr.append("precision mediump float;                                         \n");
		fragmentShaderStr.append("uniform sampler2D texOrigin;                                     \n");
		fragmentShaderStr.append("varying vec2 v_texCoord;                                         \n");
		fragmentShaderStr.append("void main() {                                                    \n");
		fragmentShaderStr.append("   vec4 colorRgba = texture2D(texOrigin, v_texCoord);            \n");
		fragmentShaderStr.append("   gl_FragColor = colorRgba;                                     \n");
		fragmentShaderStr.append("}                                                                \n");

		return fragmentShaderStr.toString();
	}

	/**
	 * The base shader has no lookup table and returns null; the default width of 256 matches the
	 * row width convertColorToRGBA8888 uses.
	 */
	public int[] getLookupData() {
    	return null;
	}

	public int getLookupDataWidth() {
    	return 256;
	}
	
	// 주어진 integer 값 이상인 2의 거듭제곱 중 제일 작은 값을 돌려 주는 유틸 함수.
	protected int nextPOT(int x) {
			// Subtracting one first keeps an exact power of two unchanged, then the shifts copy
			// the top set bit into every lower bit: 5 becomes 4, then 6, then 7, and adding one
			// gives 8, while 8 gives 7 and back to 8. An input of 0 returns 0.
			x = x - 1;
			x = x | (x >> 1);
			x = x | (x >> 2);
			x = x | (x >> 4);
			x = x | (x >> 8);
			x = x | (x >> 16);
			return x + 1;
	}
	
	protected int[] convertColorToRGBA8888(int[] colorArray) {
		int nWidth = 256;
		int nHeight = 0;
		// Integer division drops trailing entries that do not fill a whole 256 row; fewer than 256
		// entries gives a height of 0, nextPOT(0) is 0, and the result is an empty array.
		nHeight = colorArray.length / nWidth;
		
		// width has to be pot
		int nWidthPOT = nWidth;
		int nHeightPOT = nextPOT(nHeight);

    	int[] colorArrayRGBA8888 = new int[nWidthPOT * nHeightPOT];
    	for (int h = 0; h < nHeightPOT; h++)
    	{
    		for (int w = 0; w < nWidthPOT; w++)
    		{
        		int data = 0;
        		if (h < nHeight)
        		{
        			data = colorArray[h * nWidth + w];
        		}
        		else
        		{
        			// rows past the source height repeat the last source row
        			data = colorArray[(nHeight - 1) * nWidth + w];
        		}
        		// Only the low byte is kept and copied into red, green and blue with alpha 0xFF,
        		// so 0x1234 becomes 0xFF343434. With 768 entries there are 3 rows, padded to 4,
        		// the fourth repeating the third.
        		data = data & 0xFF;
        		
        		colorArrayRGBA8888[h * nWidth + w] = (0xFF << 24) | (data << 16) | (data << 8) | (data << 0); 
    		}
    	}
    	
    	return colorArrayRGBA8888;
	}
}
