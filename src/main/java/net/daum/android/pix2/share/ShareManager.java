/*
 * Coordinates image sharing for an activity and a bottom status bar that shows its progress. share
 * looks up or lazily creates one cached ShareWorker per share type, hands it the current listener
 * and starts it. Workers report back through ShareWorkerListener, whose methods drive updateStart,
 * updateFinish and resetStatus; these set the current type, status code and description and slide
 * the status view in or out. The listener exists only after setStatusDisplay has found both child
 * views, so it must be called before share for progress to appear. The host activity must forward
 * onActivityResult and onDestroy so that cached workers receive them.
 */
package net.daum.android.pix2.share;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kskkbys.rate.RateThisApp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

import net.daum.android.pix2.R;

public class ShareManager {

	/**
	 * Callback contract from a worker to its manager: onStart when a share begins, onFinish with
	 * the outcome, and onReset to clear the display. Each passes the worker's share type and a
	 * text for the status bar.
	 */
	public interface ShareWorkerListener {

		public void onStart(int shareType, String statusDescription);

		public void onFinish(int shareType, boolean isSuccess, String statusDescription);

		public void onReset(int shareType, String statusDescription);

	}

	/**
	 * Held weakly so the manager does not keep a destroyed activity reachable; share and
	 * onActivityResult return early once it has been collected.
	 */
	private WeakReference<Activity> weakActivity;
	/**
	 * Application context, used to construct workers and to look up dimensions without depending
	 * on the activity.
	 */
	private Context context;
	/**
	 * Null until setStatusDisplay succeeds. share passes whatever is here to each worker, so
	 * workers started before that report to nobody.
	 */
	private ShareWorkerListener shareWorkerListener;
	/**
	 * Cache of workers keyed by share type, filled only by getWorker. A worker therefore keeps its
	 * state across shares and can be reached by onActivityResult and onDestroy.
	 */
	private HashMap<Integer, ShareWorker> workerMap = new HashMap<>();

	// 저장, 공유 상태 정보를 표시할 View

	// 현재 하단에 진행 상황을 표시하는 화면이 표시되었는지에 대한 여부
	boolean isShowStatus;
	// 현재 하단에 진행 상황을 표시하는 화면의 정보 레이아웃
	// 배경과 텍스트 정보를 포함하는 화면 View
	View displayWrap;
	// 텍스트로 현재 상태를 표시하는 TextView
	TextView displayStatusTextView;
	// 로딩 표시 ProgressBar
	ProgressBar displayProgressBar;
	// 현재 진행중인 공유 타입을 표시하는 정보 ( 저장 시 SHARE_TYPE_SAVE 로 공유 )
	int currentShareType;
	// 현재 상태에 대한 코드 - 상수 리스트 참조
	int currentStatusCode;
	// 현재 상태에 대한 설명 글
	String currentStatusDescription;
	// 저장 / 공유 상태 표시를 위한 UI 세팅 여부
	// 이 값이 false 일 경우, 인자로 들어온 displayWrap 혹은 그 하위의 view가 존재하지 않는 것임.
	boolean isSetStatus;

	public static final int SHARE_TYPE_NONE = -1;

	/**
	 * 저장만 하는 타입
	 */
	public static final int SHARE_TYPE_SAVE = 0;
	public static final int SHARE_TYPE_FACEBOOK_MESSENGER = 1;
	public static final int SHARE_TYPE_FACEBOOK = 2;
	public static final int SHARE_TYPE_TWITTER = 3;
	public static final int SHARE_TYPE_INSTAGRAM = 4;
	public static final int SHARE_TYPE_ETC = 5;
	public static final int SHARE_TYPE_NEW_SELECT = 6;

	/**
	 * 저장 및 공유 상태표시 View를 업데이트 하는 타이밍 - init -> progress -> success/fail -> init
	 */
	public static final int STATUS_INIT = 0;
	public static final int STATUS_PROGRESS = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAIL = 4;

	// 성공 후 표시된 View가 사라지는 딜레이
	public static final int DISPLAY_CLOSE_DELAY = 5000;

	/**
	 * Returns the lowercase label used in the comment dialog title and in toString. Messenger,
	 * etc, new-select, none and unknown types all map to the empty string.
	 */
	public static String getShareName(int shareType) {
		String name = "";
		switch (shareType) {
		case SHARE_TYPE_SAVE:
			name = "save";
			break;
		case SHARE_TYPE_FACEBOOK:
			name = "facebook";
			break;
		case SHARE_TYPE_TWITTER:
			name = "twitter";
			break;
		case SHARE_TYPE_INSTAGRAM:
			name = "instagram";
			break;
		case SHARE_TYPE_NONE:
		default:
			break;
		}
		return name;
	}

	/**
	 * Maps a status code to a label for toString; an unknown code gives the empty string.
	 */
	private String getStatusName(int status) {
		String statusName = "";
		switch (status) {
		case STATUS_INIT:
			statusName = "init";
			break;
		case STATUS_PROGRESS:
			statusName = "progress";
			break;
		case STATUS_SUCCESS:
			statusName = "success";
			break;
		case STATUS_FAIL:
			statusName = "fail";
			break;
		}
		return statusName;
	}

	/**
	 * Throws at once on a null activity, since the application context and weak reference below
	 * both depend on it.
	 */
	public ShareManager(Activity activity) {
		if (null == activity)
			throw new NullPointerException();
		this.context = activity.getApplicationContext();
		weakActivity = new WeakReference<>(activity);
	}

	/**
	 * Returns the cached worker for a type or creates it on first use. Only the Facebook type has
	 * a constructor here, so every other type yields null and is not cached. SHARE_TYPE_NONE
	 * returns null before the map is even consulted.
	 */
	private ShareWorker getWorker(int shareType) {
		ShareWorker worker = null;
		if (SHARE_TYPE_NONE == shareType) {
			return worker;
		}

		worker = workerMap.get(shareType);
		if (null == worker) {
			switch (shareType) {
			case SHARE_TYPE_FACEBOOK: {
				worker = new FacebookWorker(this.context);
			}
				break;
			}
			if (null != worker) {
				workerMap.put(shareType, worker);
			}
		}
		return worker;
	}

	/**
	 * Starts each requested type in argument order with the same file and comment. Types without a
	 * worker are skipped silently, and repeating a type runs the same cached worker twice.
	 */
	public void share(String filePath, String comment, int... shareTypes) {
		int targetCount = shareTypes.length;
		if (0 >= targetCount) {
			return;
		}
		Activity activity = weakActivity.get();
		if (null == activity) {
			return;
		}
		ShareWorker worker = null;
		for (int index = 0; index < targetCount; index++) {
			int shareType = shareTypes[index];
			worker = getWorker(shareType);
			if (null != worker) {
				// The listener is reassigned on every call because setStatusDisplay may have
				// replaced it after the worker was cached.
				worker.setShareWorkerListener(shareWorkerListener);
				worker.share(activity, filePath, comment);
			}
		}
	}

	/**
	 * Static path that sends the image through a plain ACTION_SEND intent restricted to one
	 * package, with no worker, listener or status bar involved. A null path or a missing target
	 * app only shows a toast.
	 */
	public static void shareEtc(Activity activity, String packageName, String imagePath, String text) {

		if (imagePath == null) {
			Toast.makeText(activity.getApplicationContext(), R.string.empty_image, Toast.LENGTH_SHORT).show();
		} else {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// Builds a file-scheme URI by prefixing the raw path, so imagePath must be an absolute
			// file system path.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setPackage(packageName);

			try {
				activity.startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity.getApplicationContext(), R.string.no_app, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Forwards the result to every cached worker rather than matching the request code, so each
	 * worker must ignore codes that are not its own.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = weakActivity.get();
		if (null == activity) {
			return;
		}
		if (workerMap.size() <= 0) {
			return;
		}
		Set<Integer> keySet = workerMap.keySet();
		ShareWorker worker = null;
		for (int shareType : keySet) {
			worker = workerMap.get(shareType);
			if (null != worker) {
				worker.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Notifies every cached worker. The map itself is not cleared, so the workers stay referenced
	 * by this manager.
	 */
	public void onDestroy() {
		if (workerMap.size() <= 0) {
			return;
		}
		Set<Integer> keySet = workerMap.keySet();
		ShareWorker worker = null;
		for (int shareType : keySet) {
			worker = workerMap.get(shareType);
			if (null != worker) {
				worker.onDestroy();
			}
		}
	}

	public int getStatusCode() {
		return currentStatusCode;
	}

	/**
	 * Binds the status bar. The listener and isSetStatus are set only when both child views are
	 * found, so a null wrap or an incomplete layout leaves the display off and workers without a
	 * listener.
	 */
	public void setStatusDisplay(View wrap) {
		displayWrap = wrap;
		if (null != displayWrap) {
			displayStatusTextView = (TextView) wrap.findViewById(R.id.bottom_save_status);
			displayProgressBar = (ProgressBar) wrap.findViewById(R.id.bottom_save_progress);
			if (null != displayStatusTextView && null != displayProgressBar) {
				shareWorkerListener = new ShareWorkerListener() {

					@Override
					public void onStart(int shareType, String statusDescription) {
						ShareManager.this.updateStart(shareType, statusDescription);
					}

					@Override
					public void onFinish(int shareType, boolean isSuccess, String statusDescription) {
						ShareManager.this.updateFinish(shareType, isSuccess, statusDescription);
						// Runs after every finish, whether it succeeded or failed, and uses the
						// wrap's context rather than the application context.
						RateThisApp.showRateDialogIfNeeded(wrap.getContext()); //Rate dialog
					}

					@Override
					public void onReset(int shareType, String statusDescription) {
						// The share type is dropped here, because resetStatus always sets the type
						// back to SHARE_TYPE_NONE.
						ShareManager.this.resetStatus(statusDescription);
					}
				};
				isSetStatus = true;
			}
		}
	}

	/**
	 * Progress 상태에서 정보 업데이트
	 * 
	 * @param shareType
	 * @param statusDescription
	 */
	public void updateStart(int shareType, String statusDescription) {
		// The status fields update even without a bound display, so isSaving and getStatusCode
		// still reflect progress.
		this.currentShareType = shareType;
		this.currentStatusCode = STATUS_PROGRESS;
		this.currentStatusDescription = statusDescription;
		if (isSetStatus) {
			displayProgressBar.setVisibility(View.VISIBLE);
			displayStatusTextView.setVisibility(View.GONE);
			showStatus();
		}
	}

	/**
	 * Progress 상태에서 성공/실패 상태로 변환 이후 업데이트
	 * 
	 * @param shareType
	 * @param isSuccess
	 * @param statusDescription
	 */
	public void updateFinish(int shareType, boolean isSuccess, String statusDescription) {
		this.currentShareType = shareType;
		// The outcome is kept only as this code, so getStatusCode is how callers read it after the
		// fact.
		this.currentStatusCode = isSuccess ? STATUS_SUCCESS : STATUS_FAIL;
		this.currentStatusDescription = statusDescription;
		if (isSetStatus) {
			displayProgressBar.setVisibility(View.GONE);
			displayStatusTextView.setVisibility(View.VISIBLE);
			displayStatusTextView.setText(currentStatusDescription);
			showStatus();
			// Schedules the automatic close on the wrap's own message queue; every finish
			// schedules its own timer.
			displayWrap.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A share started since then keeps its progress shown.
					if (currentStatusCode != STATUS_PROGRESS) {
						resetStatus("");
					}
				}
			}, DISPLAY_CLOSE_DELAY);
		}
	}

	/**
	 * 저장 / 공유 상태 업데이트 리셋
	 */
	public void resetStatus(String statusDescription) {
		// hideStatus is called without checking isSetStatus. It acts only when isShowStatus is
		// true, which only showStatus sets, so an unbound display is never touched.
		this.currentShareType = SHARE_TYPE_NONE;
		this.currentStatusCode = STATUS_INIT;
		this.currentStatusDescription = statusDescription;
		hideStatus();
	}

	
	/**
	 * 현재 상태가 저장 중인 상태인지 여부
	 * @return
	 */
	public boolean isSaving() {
		// True only while a save-only operation is in progress. Any other type, or a finished
		// status, gives false.
		return currentShareType == SHARE_TYPE_SAVE && currentStatusCode == STATUS_PROGRESS;
	}

	/**
	 * Slides the bar up from below by the list header height. For example, with a height of 48 px
	 * the view starts translated 48 px down and animates by -48 back to 0. The isShowStatus guard
	 * keeps a second start from stacking another offset.
	 */
	private void showStatus() {

		if (!isShowStatus) {
			int from = (int) context.getResources().getDimension(R.dimen.list_header_height);
			displayWrap.setTranslationY(from);
			displayWrap.setVisibility(View.VISIBLE);
			displayWrap.animate().translationYBy(-from).setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					displayWrap.invalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}).start();
			// Set when the animation is started rather than when it ends.
			isShowStatus = true;
		}
	}

	private void hideStatus() {

		if (isShowStatus) {
			// Moves the bar down by the same dimension showStatus used, returning it to its
			// offscreen offset. The view becomes INVISIBLE only after the animation ends.
			float to = context.getResources().getDimension(R.dimen.list_header_height);
			displayWrap.animate().translationYBy(to).setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					displayWrap.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}).start();
			isShowStatus = false;
		}
	}

	/**
	 * Shows a three-line comment editor titled with the share name. OK shares the image to the
	 * single given type with the typed text, and the neutral button just closes the dialog.
	 * Returns null without building a dialog if the activity is already finishing, so callers must
	 * handle null.
	 */
	public AlertDialog showCommentDialog(Activity activity, final String imagePath, final int sharedType, String defText) {
		AlertDialog dialog = null;
		Context context = activity.getApplicationContext();
		String message = context.getString(R.string.share_comment_title_format, getShareName(sharedType));
		final EditText input = new EditText(activity);
		if (!TextUtils.isEmpty(defText)) {
			// Places the cursor after the default text so that typing appends to it.
			input.setText(defText.toCharArray(), 0, defText.length());
			input.setSelection(defText.length());
		}

		input.setLines(3);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		if(SHARE_TYPE_TWITTER == sharedType) {
			// Twitter input is capped at 144 characters; other types have no length limit.
			InputFilter maxLengthFilter = new InputFilter.LengthFilter(144);
			input.setFilters(new InputFilter[]{maxLengthFilter});
		}
		//Activity is finishing
		if(activity !=null && activity.isFinishing()) {
			return dialog;
		}
		dialog = new AlertDialog.Builder(activity).setTitle(message).setCancelable(true).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String comment = input.getText().toString();
				ShareManager.this.share(imagePath, comment, sharedType);
			}
		}).setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		// The keyboard opens together with the dialog. The editor is attached after create and
		// before show.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setView(input);
		dialog.show();
		return dialog;
	}

	@Override
	public String toString() {
		// Produces name:status:description. For example, a save in progress gives save:progress:
		// followed by the progress text.
		return getShareName(currentShareType) + ":" + getStatusName(currentStatusCode) + ":" + currentStatusDescription;
	}
}
