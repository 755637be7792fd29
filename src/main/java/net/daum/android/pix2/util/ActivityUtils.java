/*
 * Static helpers that build Intents to move between the app's screens and to open outside store
 * and social pages. In-app navigation uses CLEAR_TOP together with SINGLE_TOP, so an existing
 * instance in the back stack is brought to the front rather than a new one being stacked on top.
 * The edit and template grid screens are started for a result, with request codes from C, so the
 * caller's onActivityResult can tell the replies apart. The store and Facebook helpers try the
 * native app first and fall back to a web URL.
 */
package net.daum.android.pix2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.EditActivity;
import net.daum.android.pix2.activity.MainActivity;
import net.daum.android.pix2.activity.PixActivity;
import net.daum.android.pix2.activity.TemplateGridActivity;
import net.daum.android.pix2.common.C;

public class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    public static void goHome(Activity activity) {
        Intent intent = new Intent();
        Context from = activity.getApplicationContext();
        intent.setClass(from, MainActivity.class);
        // Finishes every activity above an existing MainActivity and reuses that instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void goHome(final Activity activity, boolean isCaptured) {
        // When isCaptured is true the user confirms first; Cancel closes the dialog without
        // navigating.
        if (isCaptured) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.alert_message_go_home)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goHome(activity);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        } else {
            goHome(activity);
        }
    }

    public static void goEdit(Activity activity, String resultString, float[] matrixValues) {
        Intent intent = new Intent();
        Context from = activity.getApplicationContext();
        Class<?> to = EditActivity.class;
        intent.setClass(from, to);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(C.REQUEST_KEY_IMAGE_PATH, resultString);
        intent.putExtra(C.REQUEST_KEY_IMAGE_MATRIX, matrixValues);
        activity.startActivityForResult(intent, C.REQUEST_CODE_EDIT_SIZE);
    }

    public static void goTemplateGrid(Activity activity, String resultString,
                                      Rect imageRegion, String selectedFilterId, int currentTemplateIndex) {
        Intent intent = new Intent();
        Context from = activity.getApplicationContext();
        Class<?> to = TemplateGridActivity.class;
        intent.setClass(from, to);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(C.REQUEST_KEY_IMAGE_PATH, resultString);
        intent.putExtra(C.REQUEST_KEY_IMAGE_REGION, imageRegion);
        intent.putExtra(C.REQUEST_KEY_SELECTED_FILTER_ID, selectedFilterId);
        intent.putExtra(C.REQUEST_KEY_CURRENT_TEMPLATE, currentTemplateIndex);
        activity.startActivityForResult(intent, C.REQUEST_CODE_TEMPLATE_GRID);
    }

    public static void goGooglePlay(final Context context, String packageName) {
        try {
            // Only checks that the Play Store package exists. If it is missing, or no activity
            // handles the market URI, the web page opens instead.
            context.getPackageManager().getPackageInfo(C.PACKAGE_NAME_GOOGLEPLAY, PackageManager.GET_ACTIVITIES);
            final Uri uri = Uri.parse("market://details?id=" + packageName);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        } catch (final PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            goGooglePlayWeb(context, packageName);
        }
    }

    public static void goGooglePlayWeb(final Context context, String packageName) {
        final String url = "https://play.google.com/store/apps/details?id=" + packageName;
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Nothing is caught here, so if no app can open the URL, ActivityNotFoundException reaches
        // the caller.
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the package exists matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void goPix(Activity activity, String filePath) {
        goPix(activity, filePath, false);
    }

    public static void goPix(Activity activity, String filePath, boolean isFacebookMsgPick) {
        // A null activity or an empty path does nothing.
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent i = new Intent();
        i.setClass(activity.getApplicationContext(), PixActivity.class);
        i.putExtra(C.REQUEST_KEY_IMAGE_PATH, filePath);

        // For a Messenger pick, the flag is sent and the result is awaited under its own request
        // code; otherwise the screen simply starts.
        if (isFacebookMsgPick) {
            i.putExtra(C.REQUEST_KEY_IS_FACEBOOK_MESSENGER_PICK, isFacebookMsgPick);
            activity.startActivityForResult(i, C.REQUEST_CODE_SHARE_TO_FACEBOOK_MESSENGER);
        } else {
            activity.startActivity(i);
        }
    }

    /**
     * facebook app, web에서 pix2 page 열기
     */
    public static void openFacebookPix2Page(Context context) {
        String fbWeb = context.getResources().getString(R.string.facebook_url);
        String fbStore = context.getResources().getString(R.string.facebook_app_package);
        String fbApp = context.getResources().getString(R.string.facebook_app_page_uri);
        String pix2PageId = context.getResources().getString(R.string.facebook_pix2_page_id);
        String pix2PageName = context.getResources().getString(R.string.facebook_pix2_page_name);

        // Any exception falls back to the web page, whether the app is missing or it cannot open
        // the page URI; a failure in the fallback itself is not caught.
        try {
            context.getPackageManager().getPackageInfo(fbStore, 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbApp + "/" + pix2PageId)));
        } catch (Exception e) {
            Log.d(TAG, "Facebook app is not installed.");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbWeb + "/" + pix2PageName)));
        }
    }

    /**
     * instagram web에서 pix2 page 열기
     */
    public static void openInstagramPix2Page(Context context) {
        String insWeb = context.getResources().getString(R.string.instagram_url);
        String pix2PageName = context.getResources().getString(R.string.instagram_pix2_name);

        // No installed-app check: the page always opens through whichever app handles the web URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(insWeb + "/" + pix2PageName)));
    }
}
