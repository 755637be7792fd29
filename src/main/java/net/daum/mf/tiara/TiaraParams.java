/*
 * Holds the url and service name of a lifecycle log, fixed at construction, along with the
 * library's shared null-or-empty string check.
 */
package net.daum.mf.tiara;

/**
 * The url and service name of a lifecycle log. An empty service name makes TiaraManager send the
 * app name in its place.
 */
public class TiaraParams {

    private String url;
    private String serviceName;

    public TiaraParams(String url, String serviceName) {
        this.url = url;
        this.serviceName = serviceName;
    }

    /**
     * The app itself as the url ("app://" + app name), and no service name of its own.
     */
    public static TiaraParams getDefaultTiaraParams() {
        return new TiaraParams("app://" + TiaraManager.getInstance().getAppName(), "");
    }

    public static boolean isEmptyString(String value) {
        // Whitespace counts as non-empty.
        return value == null || value.length() == 0;
    }

    public String getUrl() {
        return url;
    }

    public String getServiceName() {
        return serviceName;
    }
}
