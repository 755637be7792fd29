/*
 * Builds log urls. build adds the page of an event, and the static buildUrl, which the campaign
 * builder also uses, puts the kind into the path and appends device and app values from the
 * TiaraManager singleton, so that singleton must be set up first.
 */
package net.daum.mf.tiara;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the url of an event log: the page the event happened on, then the app's own values.
 */
public class TiaraEventTrackParamsBuilder {

    private final String page;

    public TiaraEventTrackParamsBuilder(String page) {
        this.page = page;
    }

    /**
     * @throws IllegalArgumentException if the page is empty
     */
    public String build() {
        if (TiaraParams.isEmptyString(page)) {
            throw new IllegalArgumentException("The page of an event is empty");
        }
        return buildUrl("event", "page=" + encode(page));
    }

    /**
     * The log url of the given kind with the app's values: device id, app name and version, library
     * version and the common tz, mcc, mt and mid.
     */
    static String buildUrl(String kind, String query) {
        TiaraManager manager = TiaraManager.getInstance();
        StringBuilder sb = new StringBuilder("http://track.beacon.example/queen/").append(kind).append('?').append(query);
        // The device id goes in unencoded, unlike the values after it.
        sb.append("&param1=").append(manager.getDeviceId(manager.getApplicationContext()));
        sb.append("&param4=").append(encode(manager.getAppName() + "|" + manager.getAppVersionName()));
        sb.append("&version=").append(encode(manager.getVersion()));
        // appendCommonParameters writes into the same builder, after these values.
        manager.appendCommonParameters(sb);
        return sb.toString();
    }

    static String encode(String value) {
        try {
            // URLEncoder form-encodes, so a space becomes '+': "My App|1.0" becomes
            // "My+App%7C1.0".
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
