/*
 * Reports a fixed library version string through a static getter.
 */
package net.daum.mf.gen;

public class MobileLibraryAndroidMeta {
  // prevent instantiation
  protected MobileLibraryAndroidMeta() {
  }

  public static String getVersion() {
    return "2.0.0";
  }
}
