/*
 * Exposes the library's fixed version string through a static getter.
 */
package net.daum.mf.imagefilter.gen;

public class MobileImageFilterLibraryAndroidMeta {

protected MobileImageFilterLibraryAndroidMeta() { }

public static String getVersion() { return "3.2.0"; }

}
