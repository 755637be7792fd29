package com.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Facebook SDK's Graph request (Graph cannot be reached here). A photo upload
 * (a "source" byte array, with an optional "message") needs a valid token; it is kept in the app's
 * files under facebook/GRAPH_PATH/ID.jpg with the message in ID.txt, and answered with the new id
 * as Graph does: {"id":"ID"}; when it cannot be kept, the answer is a device-side error with no
 * raw response and no body, as the SDK gives for a failed connection. The callback runs on the
 * main thread.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns the task it starts.
     */
    public void executeAsync() {
        new AsyncTask<Void, Void, GraphResponse>() {
            @Override
            protected GraphResponse doInBackground(Void... params) {
                return upload();
            }

            @Override
            protected void onPostExecute(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        }.execute();
    }

    private GraphResponse upload() {
        if (accessToken == null || accessToken.isExpired()) {
            return error(190, "Error validating access token");
        }
        byte[] source = parameters.getByteArray("source");
        // A GET, or a POST without source, always gets error 324 here, whereas the SDK would send
        // it to Graph and pass on Graph's answer.
        if (httpMethod != HttpMethod.POST || source == null) {
            return error(324, "Requires upload file");
        }
        Context context = FacebookSdk.getApplicationContext();
        File dir = new File(context.getFilesDir(), "facebook/" + graphPath);
        String id = String.valueOf(System.currentTimeMillis());
        try {
            dir.mkdirs();
            write(new File(dir, id + ".jpg"), source);
            String message = parameters.getString("message");
            if (message != null) {
                write(new File(dir, id + ".txt"), message.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse("{\"id\":\"" + id + "\"}", null);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static GraphResponse error(int code, String message) {
        FacebookRequestError error = new FacebookRequestError(code, message);
        return new GraphResponse(error.getRequestResultBody().toString(), error);
    }
}
