/*
 * A process-wide switch that the libraries read to tell whether they run as a debug build. One
 * shared instance holds the type, which starts unset.
 */
package net.daum.mf.common;

/**
 * The build type an app declares to the libraries. Until setBuildSettingType(int) is called the
 * type is unset, which counts as release (isDebug() is false).
 */
public final class BuildSettings {

    public static final int BUILD_SETTING_TYPE_RELEASE = 0;
    public static final int BUILD_SETTING_TYPE_DEBUG = 1;

    private static final int BUILD_SETTING_TYPE_UNSET = -1;

    private static final BuildSettings instance = new BuildSettings();

    /**
     * volatile makes a type set on one thread visible to readers on other threads.
     */
    private volatile int buildSettingType = BUILD_SETTING_TYPE_UNSET;

    private BuildSettings() {
    }

    public static BuildSettings getInstance() {
        return instance;
    }

    /**
     * Any int is stored: a value other than 0, 1 or -1 counts as set but not debug.
     */
    public void setBuildSettingType(int buildSettingType) {
        this.buildSettingType = buildSettingType;
    }

    public boolean isSet() {
        return buildSettingType != BUILD_SETTING_TYPE_UNSET;
    }

    public boolean isDebug() {
        return buildSettingType == BUILD_SETTING_TYPE_DEBUG;
    }
}
