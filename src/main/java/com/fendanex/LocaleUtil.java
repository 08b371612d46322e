/*
 * Holds a locale for this program, starting from the JVM default, and lets callers read, set or
 * show it and list the character sets the JVM can encode. Setting it changes only this class's
 * locale field, not the JVM default.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;

public class LocaleUtil {

  static Locale locale = Locale.getDefault();
  public static String getLanguage() {
    return locale.getLanguage();
  }

  public static String getCountry() {
    return locale.getCountry();
  }

  /**
   * Gives the language alone, or "language_COUNTRY" when a country is set, e.g. "en_US".
   */
  public static String getLocaleString() {
    String lang = getLanguage();
    String countryCode = getCountry();
    String localeStr = lang;
    if (!countryCode.isEmpty()) {
      localeStr += "_" + countryCode;
    }
    return localeStr;
  }

  public static void setLocale(String language, String country) {
    locale = new Locale(language, country);
  }

  /**
   * Needs exactly a language and a country; any other count shows an error and returns 198 without
   * changing the locale.
   */
  public static int setLocale(String args[]) {
    String language = "";
    String country = "";
    if (args.length == 2) {
      language = args[0];
      country = args[1];
      locale = new Locale(language, country);
    }
    else {
      SFIToolkit.errorln("Invalid number of args");
      return 198;
    }
    return 0;
  }

  public static int showLocale(String args[]) {
    SFIToolkit.displayln(getLocaleString());
    return 0;
  }

  /**
   * Shows one line for each charset that can encode, in the name order of availableCharsets: its
   * canonical name, its display name, then its aliases.
   */
  public static int printEncodings(String[] args) {
    SortedMap<String,Charset> charsets = Charset.availableCharsets();
    final Set<String> names = charsets.keySet();
    SFIToolkit.displayln("Canonical name, Display name, Aliases");

    Iterator<String> nameIter = names.iterator();
    while (nameIter.hasNext()) {
      String name = nameIter.next();
      Charset encoding = charsets.get(name);
      String displayName = encoding.displayName();

      boolean canEncode = encoding.canEncode();
      if (canEncode) {
        SFIToolkit.display(name + ", " + displayName);
        final Set<String> aliases = encoding.aliases();
        Iterator<String> aliasIter = aliases.iterator();
        while (aliasIter.hasNext()) {
          String alias = aliasIter.next();
          SFIToolkit.display(", " + alias);
        }
        SFIToolkit.displayln("");
      }
    }
    return 0;
  }

}
