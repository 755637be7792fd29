/*
 * Posts an image and a comment to the user's photos through the Facebook Graph API. share first
 * checks for a current, unexpired token holding the publish permission. Without one, it registers
 * a login callback and requests that permission, going on to the upload only on success. The
 * upload reads the whole file on a background thread, then sends the bytes and message as a POST
 * and reports the outcome through doSuccess or doFail. Login results arrive only if the hosting
 * activity forwards its onActivityResult calls here.
 */
package net.daum.android.pix2.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;

class FacebookWorker extends ShareWorker {

    public static final String TAG = FacebookWorker.class.getSimpleName();

    private static final String FB_PATH_ME_PHOTOS = "me/photos";
    private static final String FB_DATA_MESSAGE = "message";
    private static final String FB_DATA_SOURCE = "source";
    private static final String FB_PERM_PUBLISH_ACTIONS = "publish_actions";

    /**
     * Localized label, looked up once and cached on the first getName call.
     */
    private String mName;
    /**
     * Created once per worker; the login callback is registered against it, and it sees only the
     * results passed in through onActivityResult.
     */
    private CallbackManager mCallbackManager;

    public FacebookWorker(Context context) {
        super(context);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public int getShareType() {
        return ShareManager.SHARE_TYPE_FACEBOOK;
    }

    @Override
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            mName = context.getString(R.string.share_facebook);
        }
        return mName;
    }

    @Override
    public void share(final Activity activity, String imagePath, String comment) {
        // A null activity or an empty path returns before doStart, so none of the do* callbacks
        // run for such calls.
        if (activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        doStart();
        // Path and comment are kept in fields because the private share reads them later, possibly
        // after the login round trip.
        this.imagePath = imagePath;
        this.comment = comment;
        if (isOpened()) {
            share(activity);
        } else {
            // The callback is registered before logging in so that the result delivered through
            // mCallbackManager reaches it; cancel resets and error fails.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    share(activity);
                }

                @Override
                public void onCancel() {
                    doReset();
                }

                @Override
                public void onError(FacebookException e) {
                    doFail();
                }
            });
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(FB_PERM_PUBLISH_ACTIONS));
        }
    }

    private void share(final Activity activity) {
        if (MainApplication.getInstance().isDebug()) {
            Log.d(TAG, "share > " + imagePath);
        }
        // The token is read and checked again here, since a login can finish without granting the
        // publish permission.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (!isOpened()) {
            doFail();
        } else {
            final File file = new File(imagePath);
            if (!file.exists()) {
                doFail();
            } else {
                new AsyncTask<File, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(File... params) {
                        File file = params[0];
                        // The buffer is sized from the file length cast to int and filled with a
                        // single read call.
                        byte[] bytes = new byte[(int) file.length()];
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            fis.read(bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                        return bytes;
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        // Null means reading or closing the file threw; the user sees a toast and
                        // the share fails.
                        if (bytes == null) {
                            Toast.makeText(activity, "File Error", Toast.LENGTH_LONG).show();
                            doFail();
                            return;
                        }
                        // The caption goes in as message and the image bytes as source in the
                        // request parameters.
                        Bundle bundle = new Bundle();
                        bundle.putString(FB_DATA_MESSAGE, comment);
                        bundle.putByteArray(FB_DATA_SOURCE, bytes);
                        // Sends the token captured before the background read, not one fetched at
                        // this point.
                        GraphRequest request = GraphRequest.newGraphPathRequest(token, FB_PATH_ME_PHOTOS, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.d(TAG, "response: " + response.getRawResponse());
                                FacebookRequestError error = response.getError();
                                if (error == null) {
                                    doSuccess();
                                } else {
                                    // A client or network error has no result body.
                                    Log.d(TAG, "error result: " + error.getRequestResultBody());
                                    Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    doFail();
                                }
                            }
                        });
                        // The upload needs POST; executeAsync returns at once, and the callback
                        // above runs when the response arrives.
                        request.setHttpMethod(HttpMethod.POST);
                        request.setParameters(bundle);
                        request.executeAsync();
                    }
                }.execute(file);
            }
        }

    }

    @Override
    public boolean isOpened() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Open means a token exists, has not expired and includes publish_actions; a login without
        // that permission counts as not opened.
        return token != null && !token.isExpired() && token.getPermissions().contains(FB_PERM_PUBLISH_ACTIONS);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarding lets the login flow started in share complete and fire the registered
        // callback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
