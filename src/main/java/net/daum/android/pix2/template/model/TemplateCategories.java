/*
 * Gson-filled model of the whole template catalog that can be iterated over its categories and
 * also controls a NEW badge tied to the catalog version. The first countDown call stores in
 * SharedPreferences a deadline 24 hours ahead, under a key built from the version. displayNew
 * shows the badge while the catalog is flagged new and either no deadline is stored yet or the
 * deadline has not passed. The key and the deadline are cached in fields after first use.
 */
package net.daum.android.pix2.template.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.daum.android.pix2.common.C;
import net.daum.android.pix2.util.PreferenceUtils;

/**
 * Template 전체 카테고리 목록을 담은 POJO class
 */
public class TemplateCategories implements Iterable<TemplateCategory> {

    private int version;

    private List<TemplateCategory> categories;

    @SerializedName("is_new")
    private boolean isNew;

    private long prefLimitTimeSeconds;

    private String prefKey;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<TemplateCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<TemplateCategory> categories) {
        this.categories = categories;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * ver 업데이트시에 필요하다. countDown 하고 24시간이 지나면 NEW 표시를 하지 않는다.
     */
    public boolean displayNew(Context context) {
        if (isNew) {
            String key = getPreferenceKey();
            if (PreferenceUtils.hasKey(context, key)) {
                long timeLimit = getLimitTimeSeconds(context);
                long currentSeconds = System.currentTimeMillis() / 1000;
                // The badge disappears once the current epoch second reaches the deadline. A
                // countDown at second 1000 stores 87400, so displayNew stays true until second
                // 87400.
                if (timeLimit <= currentSeconds) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * ver 업데이트시에 필요하다. NEW 면 카운트 다운을 시작한다. 나중에 displayNew를 호출해서 버전업데이트 되었는지 체크한다.
     */
    public void countDown(Context context) {
        if (isNew) {
            String key = getPreferenceKey();
            // An existing deadline is never overwritten, so repeated calls do not push the 24
            // hours further out.
            if (!PreferenceUtils.hasKey(context, key)) {
                long currentSeconds = System.currentTimeMillis() / 1000;
                long value = currentSeconds + (24 * 60 * 60);
                prefLimitTimeSeconds = value; // cache
                PreferenceUtils.putSharedPreference(context, key, prefLimitTimeSeconds);
            }
        }
    }

    private long getLimitTimeSeconds(Context context) {
        // 0 means not loaded yet, and the stored value is read at most once; if nothing is stored
        // the result stays 0.
        if (prefLimitTimeSeconds == 0) {
            String key = getPreferenceKey();
            if (PreferenceUtils.hasKey(context, key)) {
                prefLimitTimeSeconds = PreferenceUtils.getLongSharedPreference(context, key, 0);
            }
        }
        return prefLimitTimeSeconds;
    }

    private String getPreferenceKey() {
        if (TextUtils.isEmpty(prefKey)) {
            // Locale.ENGLISH keeps the formatted version digits in ASCII; the key is cached, so a
            // later setVersion does not change it.
            prefKey = String.format(Locale.ENGLISH, C.PREF_KEY_TEMPLATE_NEW_VERSION_DATE_FORMAT, this.version);
        }
        return prefKey;
    }

    @Override
    public Iterator<TemplateCategory> iterator() {
        // Hands out the list's own iterator, so categories must not be null here.
        return categories.iterator();
    }
}
