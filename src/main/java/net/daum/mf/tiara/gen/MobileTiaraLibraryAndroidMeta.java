/*
 * Static holder of the library version; the protected constructor blocks instantiation outside the
 * package and subclasses.
 */
package net.daum.mf.tiara.gen;

public class MobileTiaraLibraryAndroidMeta {
  // prevent instantiation
  protected MobileTiaraLibraryAndroidMeta() {
  }

  /**
   * Fixed literal; the version changes only by editing this string.
   */
  public static String getVersion() {
    return "1.0.0";
  }
}
