/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package net.daum.android.pix2.activity;

import android.app.Activity;

public class AppEntry extends Activity{

	

}
