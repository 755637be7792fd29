package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 0..25; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_0_25 extends ContrastShaderLookup {
}
