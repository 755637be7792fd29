/*
 * Shared constants for the whole app: intent and result keys, request codes, preference names and
 * keys, cache sizes, IDs and names of the unfiltered and untemplated entries, font asset paths and
 * package names of other apps.
 */
package net.daum.android.pix2.common;

/**
 * 전체 프로젝트에서 사용할 상수를 모아 놓은 클래스.
 * 특정 클래스 내부에서만 사용하는 상수는 본 클래스에 기록하지 않는다.
 * 
 */
public class C {
	
	/**
	 * GA.eventShare puts this in the share label in place of a missing or original filter or
	 * template, and then skips the follow-up hit for it.
	 */
	public static final String NONE = "NONE";

	public static final String REQUEST_KEY_CURRENT_TEMPLATE = "requestKeyCurrentTemplate";
	public static final String REQUEST_KEY_IMAGE_PATH = "requestKeyImagePath";
	public static final String REQUEST_KEY_CAMERA_IMAGE_PATH = "requestKeyCameraImagePath";
	public static final String REQUEST_KEY_IMAGE_MATRIX = "requestKeyImageMatrix";
	public static final String REQUEST_KEY_IMAGE_REGION = "requestKeyImageRegion";
	public static final String REQUEST_KEY_SELECTED_FILTER_ID = "requestKeySelectedFilterID";
	public static final String REQUEST_KEY_IS_FACEBOOK_MESSENGER_PICK = "requestKeyIsFacebookMessengerPick";
	
	/**
	 * Request codes must stay distinct from each other so a returned result can be matched to the
	 * screen that was started.
	 */
	public static final int REQUEST_CODE_CAMERA = 998;
	public static final int REQUEST_CODE_GALLERY = 999;
	public static final int REQUEST_CODE_EDIT_SIZE = 102;
	public static final int REQUEST_CODE_TEMPLATE_GRID = 105;
	public static final int REQUEST_CODE_TWITTER_OAUTH = 901;
	public static final int REQUEST_CODE_SHARE_TO_FACEBOOK_MESSENGER = 110;

	public static final String DEFAULT_PREF = "pixPreference";
	public static final String GUIDE_PREF = "guidePreference";
	public static final String GUIDE_PREF_KEY_NEVER_SHOW = "guidePreferenceKeyNeverShow";
	public static final String GUIDE_PREF_KEY_EDIT_NEVER_SHOW = "guidePreferenceKeyEditNeverShow";

	/**
	 * Values are in bytes: 50 * 1024 * 1024 = 52,428,800 for disk and 2 * 1024 * 1024 = 2,097,152
	 * for memory, both well inside int range.
	 */
	public static final int CACHE_SIZE_DISK = 50 * 1024 * 1024;
	public static final int CACHE_SIZE_MEMORY = 2 * 1024 * 1024;
	
	/**
	 * Use with String.format and an int: an argument of 3 gives the key
	 * "templateNewVersionDate_3".
	 */
	public static final String PREF_KEY_TEMPLATE_NEW_VERSION_DATE_FORMAT = "templateNewVersionDate_%d";
	public static final int MAX_VISIBLE_BOTTOM_LIST_SIZE = 5;
	public static final int TEMPLATE_SIZE = 1280;
	/**
	 * GA.eventShare compares the names against incoming filter and template names to treat these
	 * entries as no selection.
	 */
	public static final String FILTER_ORIGINAL_ID = "0";
	public static final String FILTER_ORIGINAL_NAME = "Original";
	public static final String TEMPLATE_ORIGINAL_ID = "-";
	public static final String TEMPLATE_ORIGINAL_NAME = "Word";
    public static final String REQUEST_KEY_SELECTED_TEMPLATE_INDEX = "REQUEST_KEY_SELECTED_TEMPLATE_INDEX";
	public static final String ASSET_FONT_PREFIX = "font/";
	/**
	 * Built from the prefix, so this resolves to "font/Gotham-Book.ttf" under the assets folder.
	 */
	public static final String ASSET_FONT_PATH_GOTHAM_BOOK = ASSET_FONT_PREFIX + "Gotham-Book.ttf";
	public static final String ASSET_FONT_PATH_GOTHAM_LIGHT = ASSET_FONT_PREFIX + "Gotham-Light.ttf";

	public static final String TEMPLATE_ORIGINAL_HASHTAG = "";
	public static final String TEMPLATE_CATEGORY_MENU_ALL_ID = "_ALL_";
	public static final String TEMPLATE_CATEGORY_EMPTY_ID = "";
	
	public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
	public static final String PACKAGE_NAME_GOOGLEPLAY = "com.android.vending";
	public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

}
