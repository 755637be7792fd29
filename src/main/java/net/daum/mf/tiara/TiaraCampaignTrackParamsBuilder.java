/*
 * Parses a referrer's query into campaign, channel and ruid, saves the first two to shared
 * preferences on every parse, and later turns them into a campaign log url through the event
 * builder's buildUrl. resolveRefererParameters must run before build and getRuid, which only read
 * the fields it fills. A builder given a second referrer keeps any value the second one omits.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Builds the url of a campaign log from a referrer ("te2=<campaign>&te3=<channel>&ruid=<id>", alone
 * or as the query of a url). The campaign and channel are kept in the preferences that
 * TiaraManager sends as cid and ch with its lifecycle logs.
 */
public class TiaraCampaignTrackParamsBuilder {

    private String te2;
    private String te3;
    private String ruid;

    public void resolveRefererParameters(String referer) {
        // Everything after the first '?' is the query; with no '?' indexOf gives -1, so the whole
        // string is parsed. For example, "x?te2=a&te3=b%20c" yields te2 "a" and te3 "b c". A null
        // referrer throws NullPointerException.
        for (String pair : referer.substring(referer.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' is skipped, but an empty value after '=' still overwrites the
            // field with an empty string.
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value;
            try {
                value = URLDecoder.decode(pair.substring(eq + 1), "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
            if ("te2".equals(name)) {
                te2 = value;
            } else if ("te3".equals(name)) {
                te3 = value;
            } else if ("ruid".equals(name)) {
                ruid = value;
            }
        }

        SharedPreferences.Editor editor = TiaraManager.getInstance().getApplicationContext()
                .getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE).edit();
        // An empty campaign or channel leaves the stored preference as it was, so an earlier
        // campaign stays in place.
        if (!TiaraParams.isEmptyString(te2)) {
            editor.putString("net.daum.android.tiara.campaign.te2", te2);
        }
        if (!TiaraParams.isEmptyString(te3)) {
            editor.putString("net.daum.android.tiara.campaign.te3", te3);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * @throws IllegalArgumentException if the referrer named no campaign (te2)
     */
    public String build() {
        if (TiaraParams.isEmptyString(te2)) {
            throw new IllegalArgumentException("The referrer has no campaign (te2)");
        }
        // A missing channel is sent as an empty te3=, not left out.
        return TiaraEventTrackParamsBuilder.buildUrl("campaign", "te2=" + TiaraEventTrackParamsBuilder.encode(te2)
                + "&te3=" + TiaraEventTrackParamsBuilder.encode(te3 == null ? "" : te3));
    }

    public String getRuid() {
        return ruid;
    }
}
