package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 76..100; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_76_100 extends ContrastShaderLookup {
}
