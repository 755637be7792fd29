package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Messenger SDK's MessengerUtils (not served by any registry). A share is an
 * ACTION_SEND to Messenger's package with the image as EXTRA_STREAM, or Messenger's store page
 * when it is not installed; a reply to Messenger's pick returns the image with setResult and
 * closes the activity; the thread params are read from the extras of Messenger's intent.
 */
public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";
    public static final String EXTRA_PARTICIPANTS = "com.facebook.orca.extra.PARTICIPANTS";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        if (!isInstalled(activity, PACKAGE_NAME)) {
            // Messenger's store page instead: in the store app when there is one, else on the web.
            String store = isInstalled(activity, "com.android.vending") ? "market://details?id=" : "https://play.google.com/store/apps/details?id=";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + PACKAGE_NAME)));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Participants come as one comma-separated extra; missing extras give null and an empty list.
     */
    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        // Always returns params read from plain extras, even for an intent Messenger did not send;
        // the SDK returns null when the intent lacks Messenger's thread category.
        String participants = intent.getStringExtra(EXTRA_PARTICIPANTS);
        List<String> list = TextUtils.isEmpty(participants)
                ? new ArrayList<String>() : Arrays.asList(participants.split(","));
        return new MessengerThreadParams(intent.getStringExtra(EXTRA_THREAD_TOKEN), intent.getStringExtra(EXTRA_METADATA), list);
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent();
        result.setDataAndType(params.uri, params.mimeType);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
