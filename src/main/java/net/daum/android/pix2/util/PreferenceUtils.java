/*
 * Reads, writes, tests and deletes single SharedPreferences values of type String, int, boolean
 * and long. Each overload without pName passes C.DEFAULT_PREF to the pName form, which opens that
 * name in MODE_PRIVATE or, for an empty name, the app's default preferences. Every put opens an
 * editor for one key and commits it at once, so a series of puts writes the file once per call.
 */
package net.daum.android.pix2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;

import net.daum.android.pix2.common.C;

public class PreferenceUtils {

    //region SharedPreference
    public static void putSharedPreference(Context context, final String key, final String value) {
        // Key-only forms write to the file named by C.DEFAULT_PREF.
        putSharedPreference(context, C.DEFAULT_PREF, key, value);
    }

    /**
     * SharedPreference에 저장
     */
    public static void putSharedPreference(Context context, final String pName, final String key, final String value) {
        // getSharedPreference(context, pName) picks the file with the same empty-name rule as the
        // getters, so writes land where the matching reads look.
        final SharedPreferences.Editor editor = getSharedPreference(context, pName).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, unlike apply.
        editor.commit();
    }

    public static void putSharedPreference(Context context, final String key, final int value) {
        putSharedPreference(context, C.DEFAULT_PREF, key, value);
    }

    public static void putSharedPreference(Context context, final String pName, final String key, final int value) {
        final SharedPreferences.Editor editor = getSharedPreference(context, pName).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putSharedPreference(Context context, final String key, final boolean value) {
        putSharedPreference(context, C.DEFAULT_PREF, key, value);
    }

    public static void putSharedPreference(Context context, final String pName, final String key, final boolean value) {
        final SharedPreferences.Editor editor = getSharedPreference(context, pName).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putSharedPreference(Context context, final String key, final long value) {
        putSharedPreference(context, C.DEFAULT_PREF, key, value);
    }

    public static void putSharedPreference(Context context, final String pName, final String key, final long value) {
        final SharedPreferences.Editor editor = getSharedPreference(context, pName).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * SharedPreference에서 가져옴
     */
    public static String getSharedPreference(Context context, final String key, final String defaultValue) {
        return getSharedPreference(context, C.DEFAULT_PREF, key, defaultValue);
    }

    public static String getSharedPreference(Context context, final String pName, final String key, final String defaultValue) {
        // An empty pName reads the default preferences; a key stored with another type makes
        // getString throw ClassCastException.
        return TextUtils.isEmpty(pName) ? getSharedPreference(context).getString(key, defaultValue)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getIntegerSharedPreference(Context context, final String key, final int defaultValue) {
        return getIntegerSharedPreference(context, C.DEFAULT_PREF, key, defaultValue);
    }

    public static int getIntegerSharedPreference(Context context, final String pName, final String key, final int defaultValue) {
        // A key missing from the chosen file returns defaultValue; one stored as another type
        // throws ClassCastException.
        return TextUtils.isEmpty(pName) ? getSharedPreference(context).getInt(key, defaultValue)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean getBooleanSharedPreference(Context context, final String key, final boolean defaultValue) {
        return getBooleanSharedPreference(context, C.DEFAULT_PREF, key, defaultValue);
    }

    public static boolean getBooleanSharedPreference(Context context, final String pName, final String key, final boolean defaultValue) {
        return TextUtils.isEmpty(pName) ? getSharedPreference(context).getBoolean(key, defaultValue)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static long getLongSharedPreference(Context context, final String key, final long defaultValue) {
        return getLongSharedPreference(context, C.DEFAULT_PREF, key, defaultValue);
    }

    public static long getLongSharedPreference(Context context, final String pName, final String key, final long defaultValue) {
        return TextUtils.isEmpty(pName) ? getSharedPreference(context).getLong(key, defaultValue)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * @return the default SharedPreferences, which an empty pName names
     */
    private static SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Shared by all put methods, so an empty pName writes to the default preferences just as the
     * getters read from them.
     */
    private static SharedPreferences getSharedPreference(Context context, final String pName) {
        return TextUtils.isEmpty(pName) ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreference에서 해당하는 key가 존재하고 있는지 확인한다.
     */
    public static boolean hasKey(Context context, final String pName, final String key) {
        // Reports whether the key exists with a value of any type.
        return TextUtils.isEmpty(pName) ? PreferenceManager.getDefaultSharedPreferences(context).contains(key)
                : context.getSharedPreferences(pName, Context.MODE_PRIVATE).contains(key);
    }

    public static boolean hasKey(Context context, final String key) {
        return hasKey(context, C.DEFAULT_PREF, key);
    }

    /**
     * 쉐어드 프리퍼런스 삭제
     */
    public static boolean deleteSharedPreference(Context context) {
        // Deletes the file named by C.DEFAULT_PREF.
        return deleteSharedPreference(context, C.DEFAULT_PREF);
    }

    /**
     * Deletes the XML file under shared_prefs directly, after clearing the loaded preferences so
     * their next commit does not write the values back. Returns false if it doesn't exist, and an
     * empty pName does not refer to the default preferences.
     */
    public static boolean deleteSharedPreference(Context context, final String pName) {
        // For a pName of "settings" this is shared_prefs/settings.xml in the app's data directory.
        File file = new File(context.getFilesDir().getParent() + "/shared_prefs/" + pName + ".xml");

        // The && chain short-circuits: a missing file gives false without touching preferences,
        // and a failed clear commit leaves the file in place and returns false.
        return file.exists() && context.getSharedPreferences(pName, Context.MODE_PRIVATE).edit().clear().commit()
                && file.delete();
    }
    //endregion
}
