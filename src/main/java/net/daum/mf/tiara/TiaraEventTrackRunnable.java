/*
 * Sends one log on the handler's worker thread. It reads the stored Set-Cookie strings and builds
 * a Cookie header from those whose domain matches the url's host, plus an optional ruid. It then
 * sends the request through getResponseCode and merges the response's Set-Cookie headers back into
 * the stored list. Any failure, from a bad url to a network error, is logged and swallowed, so the
 * worker moves on to the next log. The stored list is read once per run and rewritten from that
 * snapshot.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.daum.mf.common.net.impl.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends one log: an HTTP GET of its url, whose response body is not read. The cookies the log
 * servers set are kept in the preference read by {@link TiaraManager#getTiaraCookies()} (raw
 * Set-Cookie values joined by a backslash) and sent back with every later log to their domain.
 */
public class TiaraEventTrackRunnable implements Runnable {

    private static final Log log = LogFactory.getLog(TiaraEventTrackRunnable.class);

    private final String url;
    private String ruid;

    public TiaraEventTrackRunnable(String url) {
        this.url = url;
    }

    /**
     * A campaign log carries the referrer's ruid as the cookie "ruid".
     */
    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            TiaraManager manager = TiaraManager.getInstance();
            String[] stored = manager.getTiaraCookies();
            // openConnection does not connect yet. The request goes out at getResponseCode, so the
            // Cookie header must be set before that call.
            connection = (HttpURLConnection) new URL(url).openConnection();
            String host = connection.getURL().getHost();

            StringBuilder cookieHeader = new StringBuilder();
            // Only name=value goes into the header; the path, expiry and other attributes of a
            // stored cookie are ignored.
            for (String raw : stored) {
                Cookie cookie = Cookie.parseCookie(raw);
                if (cookie != null && isDomainOf(cookie.getDomain(), host)) {
                    cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ")
                            .append(cookie.getName()).append('=').append(cookie.getValue());
                }
            }
            if (!TiaraParams.isEmptyString(ruid)) {
                // ruid is appended as it is, without encoding.
                cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append("ruid=").append(ruid);
            }
            if (cookieHeader.length() > 0) {
                connection.setRequestProperty("Cookie", cookieHeader.toString());
            }

            // getResponseCode sends the request and reads the status; the body is never read.
            log.debug(connection.getResponseCode() + " " + url);
            storeCookies(manager, stored, connection.getHeaderFields());
        } catch (Exception e) {
            log.error("Failed to send " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A cookie without a Domain goes to every log host.
     */
    private static boolean isDomainOf(String domain, String host) {
        if (TextUtils.isEmpty(domain)) {
            return true;
        }
        // A leading dot is dropped and both sides are lower-cased. So ".Example.com" matches host
        // "example.com" and "a.example.com" but not "badexample.com".
        String bare = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase();
        host = host.toLowerCase();
        return host.equals(bare) || host.endsWith("." + bare);
    }

    /**
     * A received cookie replaces a stored one of the same name.
     */
    private static void storeCookies(TiaraManager manager, String[] stored, Map<String, List<String>> headers) {
        StringBuilder received = new StringBuilder();
        Set<String> names = new HashSet<String>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String raw : header.getValue()) {
                    Cookie cookie = Cookie.parseCookie(raw);
                    if (cookie != null) {
                        names.add(cookie.getName());
                        // Each raw value is kept with a leading backslash, so a non-empty received
                        // starts with one.
                        received.append('\\').append(raw);
                    }
                }
            }
        }
        // When no parsable cookie arrived, the preference is left untouched.
        if (names.isEmpty()) {
            return;
        }
        StringBuilder cookies = new StringBuilder();
        // Stored cookies the response does not rename keep their old order, ahead of the received
        // ones. For example, stored a, b and received b', c give a, b', c.
        for (String raw : stored) {
            Cookie cookie = Cookie.parseCookie(raw);
            if (cookie != null && !names.contains(cookie.getName())) {
                cookies.append('\\').append(raw);
            }
        }
        cookies.append(received);
        // substring(1) drops the leading backslash. cookies is never empty here, because received
        // holds at least one entry. The key is the app name followed by WebTransferCookies.
        manager.getApplicationContext().getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE).edit()
                .putString(manager.getAppName() + "WebTransferCookies", cookies.substring(1)).commit();
    }
}
