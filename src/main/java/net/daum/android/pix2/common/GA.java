/*
 * Sends Google Analytics hits through EasyTracker for screens, edits and shares, and batches UX
 * interactions between calls. Fragments call incrEventUxCount on each click or swipe, which bumps
 * one of five counters; eventUX later sends all five as UX events with the counts as values, and
 * resetEventUxCount zeroes them. One lazily created instance holds the application context and the
 * counters, and the static lock guards both its creation and every counter change. A share hit is
 * followed by separate filter and template hits when those have real names.
 */
package net.daum.android.pix2.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import net.daum.android.pix2.MainApplication;

public class GA {
	private static final String TAG = GA.class.getSimpleName();

	public static final String LABEL_TEMPLATE_CATEGORY = "TemplateCategory";
	public static final String LABEL_TEMPLATE = "Template";
	public static final String LABEL_FILTER = "Filter";
	public static final String ACTION_UX_CLICK = "Click";
	public static final String ACTION_UX_SWIPE = "Swipe";

	public static final String SCREEN_NAME_CAMERA = "Camera";
	public static final String SCREEN_NAME_INSHARE = "InShare";

	public static final String ACTION_SHARE_SAVE = "Save";
	public static final String ACTION_SHARE_TWITTER = "Twitter";
	public static final String ACTION_SHARE_FACEBOOK = "Facebook";
	public static final String ACTION_SHARE_FACEBOOK_MESSENGER = "Facebook Messenger";
	public static final String ACTION_SHARE_INSTAGRAM = "Instagram";
	public static final String ACTION_SHARE_ETC = "Etc";
	
	private static final String CATEGORY_UX = "UX";
	private static final String CATEGORY_FILTER = "Filter";
	private static final String CATEGORY_TEMPLATE = "Template";
	private static final String CATEGORY_SHARE = "Share";
	private static final String CATEGORY_EDIT = "Edit";
	private static final String ACTION_EDIT_TEMPLATE_MOVE = "TemplateMove";
	private static final String ACTION_EDIT_IMAGE_RESIZE = "ImageResize";

	private static GA _instance;
	private static final Object lock = new Object();
	private int templateSwipeCount;
	private int filterSwipeCount;
	private int filterClickCount;
	private int templateClickCount;
	private int templateCategoryClickCount;
	private Context context;

	private GA(Context context) {
		this.context = context;
	}

	/**
	 * The application context is kept so the singleton never holds an Activity; a context passed
	 * after the first call is ignored.
	 */
	public static GA getInstance(Context context) {
		synchronized (lock) {
			if (_instance == null) {
				_instance = new GA(context.getApplicationContext());
			}
			return _instance;
		}
	}

    /**
     * The screen name is set on the tracker under "&cd" rather than in the built map, and then an
     * app-view hit is sent.
     */
    public void screen(String screenName) {
        final Tracker tracker = EasyTracker.getInstance(context);
        final MapBuilder mapBuilder = MapBuilder.createAppView();
        tracker.set("&cd", screenName);
        tracker.send(mapBuilder.build());
    }
    
	/**
	 * Sends the counts as they stand without clearing them, so a batch ends only when
	 * resetEventUxCount is called; a zero count still produces a hit.
	 */
	public void eventUX() {
		if (MainApplication.getInstance().isDebug()) {
			Log.d(TAG, "filter click: " + filterClickCount + ", template click: " + templateClickCount + ", template category: " + templateCategoryClickCount);
			Log.d(TAG, "filter swipe: " + filterSwipeCount + ", template swipe: " + templateSwipeCount);
		}
		this.eventUX(GA.ACTION_UX_CLICK, GA.LABEL_FILTER, filterClickCount);
		this.eventUX(GA.ACTION_UX_CLICK, GA.LABEL_TEMPLATE, templateClickCount);
		this.eventUX(GA.ACTION_UX_CLICK, GA.LABEL_TEMPLATE_CATEGORY, templateCategoryClickCount);
		this.eventUX(GA.ACTION_UX_SWIPE, GA.LABEL_FILTER, filterSwipeCount);
		this.eventUX(GA.ACTION_UX_SWIPE, GA.LABEL_TEMPLATE, templateSwipeCount);
	}

	/**
	 * The count becomes the event value, with "UX" as the category.
	 */
	private void eventUX(String action, String label, long value) {
		Tracker tracker = EasyTracker.getInstance(this.context);
		MapBuilder mapBuilder = MapBuilder.createEvent(CATEGORY_UX, action, label, value);
		tracker.send(mapBuilder.build());
	}

	public void eventEditTemplateMove(String templateName) {
		this.eventEdit(ACTION_EDIT_TEMPLATE_MOVE);
	}
	
	public void eventEditImageResize() {
		this.eventEdit(ACTION_EDIT_IMAGE_RESIZE);
	}
	
	/**
	 * Edit events carry no label and a value of 0.
	 */
	private void eventEdit(String action) {
		Tracker tracker = EasyTracker.getInstance(this.context);
		MapBuilder mapBuilder = MapBuilder.createEvent(CATEGORY_EDIT, action, null, 0L);
		tracker.send(mapBuilder.build());
	}

	public void eventShare(String action, String filter, String template) {
		// A null filter, or one equal to "Original", becomes NONE; filter "G01" with template
		// "Word" gives the label "G01_NONE".
		filter = null != filter && !C.FILTER_ORIGINAL_NAME.equals(filter) ? filter : C.NONE;
		template = null != template && !C.TEMPLATE_ORIGINAL_NAME.equals(template) ? template : C.NONE;
		String resultLabel = filter + "_" + template;
		
		Tracker tracker = EasyTracker.getInstance(this.context);
		MapBuilder mapBuilder = MapBuilder.createEvent(CATEGORY_SHARE, action, resultLabel, 0L);
		tracker.send(mapBuilder.build());
		
		// Follow-up hits go only for a real name: NONE and an empty string both skip them, though
		// an empty name still appears in the combined label above.
		if (!TextUtils.isEmpty(filter) && !C.NONE.equals(filter)) {
			this.eventFilter(filter, template);
		}
		
		if (!TextUtils.isEmpty(template) && !C.NONE.equals(template)) {
			this.eventTemplate(filter, template);
		}
	}

	public void resetEventUxCount() {
		synchronized (lock) {
			this.filterSwipeCount = 0;
			this.templateSwipeCount = 0;
			this.filterClickCount = 0;
			this.templateClickCount = 0;
			this.templateCategoryClickCount = 0;
		}
	}

	/**
	 * Pairs outside the five known ones are ignored; for example, Swipe with TemplateCategory
	 * changes no counter.
	 */
	public void incrEventUxCount(String action, String label) {
		synchronized (lock) {
			if (GA.ACTION_UX_CLICK.equals(action)) {
				if (GA.LABEL_FILTER.equals(label)) {
					this.filterClickCount++;
				} else if (GA.LABEL_TEMPLATE.equals(label)) {
					this.templateClickCount++;
				} else if (GA.LABEL_TEMPLATE_CATEGORY.equals(label)) {
					this.templateCategoryClickCount++;
				}
			} else if (GA.ACTION_UX_SWIPE.equals(action)) {
				if (GA.LABEL_FILTER.equals(label)) {
					this.filterSwipeCount++;
				} else if (GA.LABEL_TEMPLATE.equals(label)) {
					this.templateSwipeCount++;
				}
			}
		}
	}
	
	/**
	 * The filter name is the action and the template name the label, the reverse of eventTemplate.
	 */
	private void eventFilter(String filterName, String templateName) {
		Tracker tracker = EasyTracker.getInstance(this.context);
		MapBuilder mapBuilder = MapBuilder.createEvent(CATEGORY_FILTER, filterName, templateName, 0L);
		tracker.send(mapBuilder.build());
	}
	
	private void eventTemplate(String filterName, String templateName) {
		Tracker tracker = EasyTracker.getInstance(this.context);
		MapBuilder mapBuilder = MapBuilder.createEvent(CATEGORY_TEMPLATE, templateName, filterName, 0L);
		tracker.send(mapBuilder.build());
	} 
}
