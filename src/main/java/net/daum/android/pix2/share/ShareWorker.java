/*
 * Base class for one share destination. Subclasses do the sharing itself and report progress by
 * calling doStart, then doSuccess or doFail, or doReset. These helpers build the status text from
 * string resources using getName, tag it with getShareType and forward it to the listener the
 * manager sets. With no listener set, nothing is reported, and the log lines appear only in debug
 * builds.
 */
package net.daum.android.pix2.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;

abstract class ShareWorker {
	private static final String TAG = ShareWorker.class.getSimpleName();
	protected Context context;
	protected String imagePath;
	protected String comment;
	protected ShareManager.ShareWorkerListener shareWorkerListener;

	public abstract int getShareType();

	public abstract String getName();

	public abstract void share(Activity activity, String filePath, String comment);

	public abstract void onDestroy();

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract boolean isOpened();

	public ShareWorker(Context context) {
		// Keeps the application context so that a worker cached by the manager does not hold on to
		// an activity.
		this.context = context.getApplicationContext();
	}

	protected void doReset() {
		if (null != shareWorkerListener) {
			shareWorkerListener.onReset(getShareType(), getName());
		}
	}

	protected void doStart() {
		if (MainApplication.getInstance().isDebug()) {
			Log.d(TAG, getName() + ":doStart");
		}
		if (null != shareWorkerListener) {
			shareWorkerListener.onStart(getShareType(), context.getString(R.string.save_status_share_ing_format, getName()));
		}
	}

	protected void doSuccess() {
		if (MainApplication.getInstance().isDebug()) {
			Log.d(TAG, getName() + ":doSuccess");
		}
		// Both outcomes funnel through shareFinish, so success and failure reach the listener the
		// same way, differing only in the flag and the text.
		shareFinish(true, context.getString(R.string.save_status_share_success, getName()));
	}

	protected void doFail() {
		if (MainApplication.getInstance().isDebug()) {
			Log.d(TAG, getName() + ":doFail");
		}
		shareFinish(false, context.getString(R.string.save_status_share_fail_format, getName()));
	}

	/**
	 * Protected so that a subclass can finish with its own description instead of the formatted
	 * defaults.
	 */
	protected void shareFinish(boolean isSuccess, String statusDescription) {
		if (null != shareWorkerListener) {
			shareWorkerListener.onFinish(getShareType(), isSuccess, statusDescription);
		}
	}

	public void setShareWorkerListener(ShareManager.ShareWorkerListener listener) {
		shareWorkerListener = listener;
	}
}
