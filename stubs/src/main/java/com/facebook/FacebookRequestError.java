package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph error: a code and message, with the error body as Graph
 * would answer it. As in the SDK, an error on the device's side (code -1, e.g. a request that could
 * not be made) has no body.
 */
public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getRequestResultBody() {
        if (errorCode == -1) {
            return null;
        }
        try {
            return new JSONObject().put("error", new JSONObject().put("message", errorMessage).put("code", errorCode));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
