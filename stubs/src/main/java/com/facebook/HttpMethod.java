package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph request methods.
 */
public enum HttpMethod {
    /**
     * Unlike the SDK's enum, this one has no DELETE.
     */
    GET,
    POST
}
