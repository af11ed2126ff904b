/*
 * Maps the device's locale to one entry of a fixed list of lowercase language-region codes. It
 * first gathers every listed code with the same language and takes the first one. An exact
 * language-region match overrides that choice, and an unknown language falls back to "en-us".
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleUtils {
    private static final String[] SUPPORTED_LOCALES = { "zh-cn", "zh-hk", "en-us", "en-ww", "en-au", "en-fi", "en-dk", "en-il", "en-za", "en-no",
            "en-nz", "en-ph", "en-my", "ko-kr", "nl-nl", "pt-pt", "fr-fr", "fr-ch", "fr-ca", "es-es", "es-us",
            "es-co", "de-de", "de-ch", "it-it", "no-no", "tr-tr", "sl-sl", "sv-se", "zh-tw", "en-hk", "en-gb",
            "en-ca", "en-ie", "fi-fi", "da-dk", "he-il", "en-in", "en-sg", "en-id", "en-th", "en-xa", "ja-jp",
            "nl-be", "pt-br", "fr-lu", "fr-be", "es-la", "es-ar", "es-mx", "es-pr", "de-at", "ru-ru", "el-gr",
            "hu-hu", "cs-cz", "pl-pl", "es-cl" };
    
    public static String getCurrentLocale(Context context) {
        final Configuration conf = context.getResources().getConfiguration();
        return matchSupportedLocale(conf.locale);
    }
    
    public static String matchSupportedLocale(Locale locale) {
        if (null == locale) {
            return null;
        }
        // Locale.toString gives forms like "en_AU", which become "en-AU".
        String appLocaleDesc = locale.toString().replace("_", "-");

        final ArrayList<String> matches = new ArrayList<String>();
        final String language = appLocaleDesc.indexOf("-") != -1
                ? appLocaleDesc.substring(0, appLocaleDesc.indexOf("-")) : appLocaleDesc;
        for (final String item : SUPPORTED_LOCALES) {
            // The prefix before the first hyphen of each listed code is compared without regard to
            // case. For "en-AU", all twenty-one "en-" codes match in list order.
            if (language.equalsIgnoreCase(item.substring(0, item.indexOf("-")))) {
                matches.add(item);
            }
        }

        // first locale with the same language, or an exact match if there is one
        String matched = !matches.isEmpty() ? matches.get(0) : "en-us";
        // Any exact match replaces the first-of-language pick: "en-AU" ends as "en-au" rather than
        // "en-us", and "ar-EG" finds no matches and stays "en-us".
        for (final String item : matches) {
            if (item.equalsIgnoreCase(appLocaleDesc)) {
                matched = item;
            }
        }
        return matched;
    }
}
