package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph response: the raw answer, or an error.
 */
public class GraphResponse {

    private final String rawResponse;
    private final FacebookRequestError error;

    public GraphResponse(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
