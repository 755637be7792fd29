/*
 * Base screen for the app's activities. It sets up TemplateGenerator with a square size from
 * UIUtils on create and reports start and stop to EasyTracker. It also offers toast, progress and
 * dismiss helpers. Subclasses keep their dialogs in progress and alertDialog so dismissDialog,
 * also run in onStop, can close them.
 */
package net.daum.android.pix2.activity.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import net.daum.android.pix2.R;
import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.util.UIUtils;

public class BaseActivity extends FragmentActivity {

	protected ProgressDialog progress;
    protected AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenFixedSize = UIUtils.getSquareSize(this);
		TemplateGenerator.initialize(this, screenFixedSize, screenFixedSize);
	}
	
	protected void toast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
	
	protected void toast(CharSequence ch) {
		Toast.makeText(getApplicationContext(), ch, Toast.LENGTH_SHORT).show();
	}
	
	protected void showProgressDialog(CharSequence title, CharSequence message) {
		// Indeterminate and not cancelable, unlike the cancelable dialog in TemplateGridActivity.
		progress = ProgressDialog.show(this, title, message, true, false);
	}
	
	protected void dismissDialog() {
		// The null and isShowing checks make this a no-op when no dialog is open or it was already
		// dismissed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}

        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		dismissDialog();
	}

	/**
	 * Used when an image cannot be loaded: a short toast, then the screen closes.
	 */
	protected void invalidImage() {
		//안내 토스트를 띄우고 종료
		toast(R.string.invalid_image);
		finish();
	}
}
