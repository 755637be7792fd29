package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the token the sign-in stand-in (FacebookActivity)
 * hands out, with its permissions and expiry. The current token lives as long as the process.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, Set<String> permissions, Date expires) {
        this.token = token;
        // The set is stored as passed. The SDK instead keeps a read-only copy.
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
