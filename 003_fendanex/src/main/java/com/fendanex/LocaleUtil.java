/*
 * Keeps one process-wide Locale, starting at the JVM default, which commands can replace and print
 * as language or language_country.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.util.Locale;

public class LocaleUtil {

  static Locale locale = Locale.getDefault();

  public static String getLanguage() {
    return locale.getLanguage();
  }

  public static String getCountry() {
    return locale.getCountry();
  }

  public static String getLocaleString() {

    String lang = getLanguage();
    String co = getCountry();
    String localeStr = lang;

    // For example, language "en" with country "US" gives "en_US", and an empty country gives just
    // "en".
    if (!co.isEmpty()) {
      localeStr = localeStr + "_" + co;
    }

    return localeStr;
  }

  public static void setLocale(String language, String country) {
    locale = new Locale(language, country);
  }

  public static int setLocale(String[] args) {

    String language = "";
    String country = "";

    if (args.length == 2) {
      language = args[0];
      country = args[1];
    } else {
      SFIToolkit.errorln("Invalid number of args");
      // Anything other than exactly two arguments returns 198 and leaves the current locale
      // unchanged.
      return 198;
    }
    locale = new Locale(language, country);
    return 0;
  }

  public static int showLocale(String[] args) {
    SFIToolkit.displayln(getLocaleString());
    return 0;
  }
}
