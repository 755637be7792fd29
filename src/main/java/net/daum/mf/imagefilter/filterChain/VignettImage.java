/*
 * Holds one embedded image as a base64 string, which every call to getData returns unchanged.
 */
package net.daum.mf.imagefilter.filterChain;

/**
 * The vignette that blend chains take through "localImage": a 32x32 grey PNG, white in the middle
 * and darkening towards the corners, as base64.
 */
public class VignettImage {

	/**
	 * ImageFilterUtil.getBitmapWithBase64String can turn this string into a Bitmap, scaled to the
	 * image size when isAdjust is set.
	 */
	public String getData() {
		return "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAAAAABWESUoAAABg0lEQVR42oWTvYqDQBRG56XyAr5A0gfrgOksgoWNIFYiQsDK4EIgCILaKGhABgsjYmOCAW0SGAiChQghIErcLbbYH2FOOwdm5t7vAzNivlzRrCApu71umJZlGvp+p0gCS6+Wc2IGiAVJbThR0XTL8QMYhjDwHUvXFJHbUOSCAHNyzfCyerA9eEqzS55fsvQEPfugyjyzJudgSTHCVjNcmJyLG3pU1QPdinMCXUPbCgy1BKsNv/0w/SgrUd2+ur7vXm2NyizyzY8tv1kBmpM18xjn9/o5jN8Mz/qex0dTkzkasKJq+PEVNf34g75B19g3VJEFgnJwoxy17/EX7xblkXtQBCBpNszuzZ/zL6O5Z9DWJKDoXlLW/fiPvi4TT1fAzoJn9BwneKIztHZg75yKepgShro4OXug++mtHSdpb6mvAyPI0GtaeKEsMIAJL49uWugeF2gCK8yrflroqzy08AL2Cuwjsd/EDgo7auyysOvGBgYbOWxosbHHFgdbPWx5cfX/BFakRAZ2399PAAAAAElFTkSuQmCC";
	}
}
