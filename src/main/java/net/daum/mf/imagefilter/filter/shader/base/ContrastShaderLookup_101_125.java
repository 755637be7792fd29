package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 101..125; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_101_125 extends ContrastShaderLookup {
}
