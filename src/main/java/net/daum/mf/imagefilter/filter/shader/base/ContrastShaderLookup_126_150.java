package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 126..150; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_126_150 extends ContrastShaderLookup {
}
