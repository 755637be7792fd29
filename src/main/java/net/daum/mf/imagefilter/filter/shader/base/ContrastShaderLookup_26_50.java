package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 26..50; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_26_50 extends ContrastShaderLookup {
}
