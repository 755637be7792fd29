/*
 * Runs every chain of a FilterInfo over one original image through a renderer, then reads the
 * final image back from an offscreen buffer. setRenderWithParam must be called before
 * imageFiltered, which takes the image and the FilterInfo from the renderer's params and requires
 * a GLRenderer. Base chains load each referenced filter in turn and render into a texture keyed by
 * the chain id. Blend chains load one filter and combine two inputs. Any failed chain clears the
 * renderer, destroys the buffer and returns null.
 */
package net.daum.mf.imagefilter.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.daum.mf.imagefilter.MixFilterManager;
import net.daum.mf.imagefilter.loader.FilterInfo;
import net.daum.mf.imagefilter.loader.FilterInfoBaseChain;
import net.daum.mf.imagefilter.loader.FilterInfoBlend;
import net.daum.mf.imagefilter.loader.FilterInfoBlendChain;
import net.daum.mf.imagefilter.loader.FilterInfoChain;
import net.daum.mf.imagefilter.loader.FilterInfoFilter;
import net.daum.mf.imagefilter.loader.FilterInfoParam;
import net.daum.mf.imagefilter.loader.FilterRef;
import net.daum.mf.imagefilter.renderer.gl.GLRenderer;
import net.daum.mf.imagefilter.renderer.gl.OffscreenBuffer;
import net.daum.mf.imagefilter.util.ImageFilterUtil;

public class MixFilterProcess {

	private BaseRenderer renderer;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Picked by getBlendType from whether the target and blend inputs are "original" or
	 * "filteredResult".
	 */
	private enum BlendType {
		OriginalWithOrignal,
		OriginalWithTexture,
		TextureWithOriginal,
		TextureWithTexture
	}

	/**
	 * Returns null for a null list; a null text is stored as "" because Hashtable rejects null
	 * values.
	 */
	private Map<String, String> getFilterParams(ArrayList<FilterInfoParam> fiterParams) {
		Map<String, String> params = null;
		if ( fiterParams != null ) {
			params = new Hashtable<String, String>();
			Iterator<FilterInfoParam> iter = fiterParams.iterator();
			while( iter.hasNext() ) {
				FilterInfoParam param = iter.next();
				String text = param.getText();
				if ( text != null ) {
					params.put(param.getName(), text);
				} else {
					params.put(param.getName(), "");
				}
			}
		}
		return params;
	}

	/**
	 * progress is not read. A chain with no references returns true, because result starts out
	 * true.
	 */
	private Boolean getFilteredImageByChain(FilterInfoBaseChain chain, Bitmap originalImage, Hashtable<String, FilterInfoFilter> filterListTable, int progress) {
		boolean result = true;

		int filterRefCount = chain.getFilterRef().size();
		for (int filterRefIndex = 0; filterRefIndex < filterRefCount; filterRefIndex++) {
			FilterRef filterRef = chain.getFilterRef().get(filterRefIndex);
			// Each referenced id must be present in filterListTable; a missing id leaves filter
			// null.
			FilterInfoFilter filter = filterListTable.get(filterRef.getFilterId());

			Map<String, String> params = this.getFilterParams(filter.getParams());
			result = renderer.loadFilter(filter.getModule(), imageWidth, imageHeight, params);
			if ( result == false ) {
				break;
			}


			// Input "original" feeds the source bitmap again; any other input reads this chain's
			// own texture, so each filter builds on the previous one's output.
			if ( filterRef.getInput().equals("original") ) {
				result = this.renderer.setTextures(originalImage);
			} else {

				String chainDepends = (chain.getChainDepends() != null ? chain.getChainDepends() : chain.getId());

				// When a dependency is set, the other chain's texture is moved under this chain's
				// id before it is read. This repeats for every non-original reference, not only
				// the first.
				if ( chain.getChainDepends() != null ) {

					renderer.moveTextureTargetIdToChainId(chainDepends, chain.getId());
				}

				result = renderer.setTextures(chain.getId());
			}

			if ( result == false ) {
				break;
			}

			// The value render returns is ignored; only a loadFilter or setTextures failure stops
			// the chain.
			renderer.render(chain.getId());
		}

		return result;
	}

	private BlendType getBlendType(FilterInfoBlend target, FilterInfoBlend blend) {
		BlendType blendType;

		// Any input other than these two strings, on either side, falls through to
		// TextureWithTexture.
		if ( target.getInput().equals("original") && blend.getInput().equals("original") ) {
			blendType = BlendType.OriginalWithOrignal;
		} else if ( target.getInput().equals("original") && blend.getInput().equals("filteredResult") ) {
			blendType = BlendType.OriginalWithTexture;
		} else if ( target.getInput().equals("filteredResult") && blend.getInput().equals("original") ) {
			blendType = BlendType.TextureWithOriginal;
		} else {
			blendType = BlendType.TextureWithTexture;
		}

		return blendType;
	}

	private Boolean getFilteredImageByBlendChain(FilterInfoBlendChain chain, Bitmap originalImage, Hashtable<String, FilterInfoFilter> filterListTable) {

		boolean result = false;
		FilterInfoFilter filter = filterListTable.get(chain.getFilterId());
		Map<String, String> params = getFilterParams(filter.getParams());
		// A missing or empty parameter map fails the chain, so a blend filter needs at least one
		// parameter.
		if (params == null) {
			result = false;
		} else if (params.isEmpty() ) {
			result = false;
		} else {
			// On an empty blend list, get(0) throws rather than returning null; the null check
			// only catches a stored null entry.
			FilterInfoBlend target = chain.getBlend().get(0);
			if (target == null) {
				params.clear();
				result = false;
			} else {

				result = renderer.loadFilter(filter.getModule(), imageWidth, imageHeight, params);
				if (result) {
					// The blendImage key marks a two-input blend. A second blend entry is
					// required, and each side reads either the original bitmap or the texture of
					// the chain it names.
					if (params.containsKey("blendImage")) {
						if (chain.getBlend().size() < 2) {
							// These early returns skip render and pass false up, so imageFiltered
							// aborts.
							return false;
						}

						FilterInfoBlend blend = chain.getBlend().get(1);
						if (blend == null) {
							return false;
						}

						BlendType blendType = getBlendType(target, blend);
						if (BlendType.OriginalWithOrignal == blendType) {
							result = this.renderer.setTextures(originalImage, originalImage);
						} else if (BlendType.OriginalWithTexture == blendType) {
							result = this.renderer.setTextures(originalImage, blend.getChainDepends());
						} else if (BlendType.TextureWithOriginal == blendType) {
							result = renderer.setTextures(target.getChainDepends(), originalImage);
						} else {
							result = renderer.setTextures(target.getChainDepends(), blend.getChainDepends());
						}

					} else {
						Bitmap bitmap = null;
						// Without blendImage, the second input is a bitmap: a solid fill of the
						// blendImagePattern colour, or a local image at output size with the
						// presence of "pattern" passed as a flag. When neither key is present, the
						// bitmap stays null.
						if (params.containsKey("blendImagePattern")) {
							bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(ImageFilterUtil.getIntValue(params.get("blendImagePattern")));
						} else if (params.containsKey("localImage")) {
							String sPath = params.get("localImage");
							bitmap = MixFilterManager.getInstance().getLocalBitmap(sPath, imageWidth, imageHeight, params.containsKey("pattern"));
						}

						if ( target.getInput().equals("original")) {
							result = renderer.setTextures(originalImage, bitmap);
						} else {
							result = renderer.setTextures(target.getChainDepends(), bitmap);
						}
					}

					// Renders under the blend chain's own id, the key that later chains name in
					// their dependencies.
					renderer.render(chain.getId());
				}
			}
		}

		return result;
	}

	public Bitmap imageFiltered() {
		Bitmap originalImage = renderer.getParams().getOriginalImage();
		FilterInfo filterInfo = renderer.getParams().getFilterInfo();

		// The buffer is sized to the original image and bound to the renderer before any texture
		// is set; the cast fails for any renderer that is not a GLRenderer.
		OffscreenBuffer buffer = new OffscreenBuffer(originalImage.getWidth(), originalImage.getHeight());
		buffer.setRenderer((GLRenderer)this.renderer);

		this.renderer.setTextures(originalImage);
		imageWidth = originalImage.getWidth();
		imageHeight = originalImage.getHeight();

		int size = filterInfo.getFilterChains().size();
		int currentChain;
		for (int i = 0; i < size; i++) {
			currentChain = i+1;
			FilterInfoChain chain = filterInfo.getFilterChains().get(i);
			// For example, with 4 chains the second one gets 2*100/4 = 50; only base chains
			// receive this value.
			int currentProgress = currentChain * 100 / size;

			boolean isProcessFinished;
			// Any chain that is not a base chain is cast to a blend chain.
			if (chain instanceof FilterInfoBaseChain) {
				isProcessFinished = getFilteredImageByChain((FilterInfoBaseChain)chain, originalImage, filterInfo.getFilterListTable(), currentProgress);
			} else {
				isProcessFinished = getFilteredImageByBlendChain((FilterInfoBlendChain)chain, originalImage, filterInfo.getFilterListTable());
			}

			if (!isProcessFinished){
				renderer.clearAll();
				buffer.destroy();
				return null;
			}
		}

		// drawToTarget runs after the last chain and before the buffer is read.
		this.renderer.drawToTarget();

		// The result is read before renderer state is cleared and the buffer destroyed, and that
		// order must be kept.
		Bitmap result = buffer.getBitmap();
		renderer.clearAll();

		buffer.destroy();
		return result;
	}

	/**
	 * The params are attached to the renderer, which is where imageFiltered reads them back.
	 */
	public void setRenderWithParam(BaseRenderer renderer, RendererParam params) {
		renderer.setParams(params);
		this.renderer = renderer;
	}
}
