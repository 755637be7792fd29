package net.daum.mf.imagefilter.filter.shader.base;

/**
 * Contrast curves for ContrastShader's shifted values 51..75; getData comes from ContrastShaderLookup.
 */
class ContrastShaderLookup_51_75 extends ContrastShaderLookup {
}
