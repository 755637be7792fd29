/*
 * Parses one Set-Cookie value into a name, a value, a domain and the Secure flag. Every other
 * attribute, such as Path or Expires, is skipped.
 */
package net.daum.mf.common.net.impl;

/**
 * One cookie read from a Set-Cookie header value: "NAME=VALUE; Domain=.x; Path=/; Secure".
 */
public class Cookie {

    private String name;
    private String value;
    private String domain;
    private boolean secure;

    /**
     * @return null when the text has no NAME=VALUE pair
     */
    public static Cookie parseCookie(String setCookie) {
        if (setCookie == null) {
            return null;
        }
        String[] parts = setCookie.split(";");
        int eq = parts[0].indexOf('=');
        // Rejects "=x", text with no '=' and a blank name such as " =x". An empty string splits
        // into one empty part and is rejected too.
        if (eq <= 0 || parts[0].substring(0, eq).trim().length() == 0) {
            return null;
        }
        Cookie cookie = new Cookie();
        cookie.name = parts[0].substring(0, eq).trim();
        // Only the first '=' splits, so "a=b=c" gives the value "b=c".
        cookie.value = parts[0].substring(eq + 1).trim();
        for (int i = 1; i < parts.length; i++) {
            String attribute = parts[i].trim();
            int at = attribute.indexOf('=');
            String attributeName = at < 0 ? attribute : attribute.substring(0, at).trim();
            // Attribute names match regardless of case. "Domain" with no '=' is ignored, while
            // "Domain=" gives an empty domain.
            if ("Domain".equalsIgnoreCase(attributeName) && at > 0) {
                cookie.domain = attribute.substring(at + 1).trim();
            } else if ("Secure".equalsIgnoreCase(attributeName)) {
                cookie.secure = true;
            }
        }
        return cookie;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isSecure() {
        return secure;
    }
}
