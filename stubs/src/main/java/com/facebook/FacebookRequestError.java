package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph error: a code and message, with the error body as Graph
 * would answer it.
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
        try {
            return new JSONObject().put("error", new JSONObject().put("message", errorMessage).put("code", errorCode));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
