/*
 * Maps a device locale to one entry of a fixed list of lowercase language-region codes. The
 * Context overload takes the locale from the resource configuration and passes it to the Locale
 * overload. That overload turns the locale into a hyphenated code, collects the list entries that
 * share its language prefix, and prefers an exact case-insensitive match. Otherwise it takes the
 * first collected entry, and if none match it returns "en-us".
 */
package com.cydalin.common.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 语言匹配帮助类
 */
public class LanguageHelper {

    /**
     * Array order matters: the first entry with a given language prefix is the fallback for that
     * language, e.g. "en-us" for any English region and "es-es" for any Spanish one.
     */
    public static final String[] langs = {
            "zh-cn", "zh-hk", "en-us", "en-ww", "en-au", "en-fi", "en-dk", "en-il", "en-za",
            "en-no", "en-nz", "en-ph", "en-my", "ko-kr", "nl-nl", "pt-pt", "fr-fr", "fr-ch", "fr-ca", "es-es", "es-us", "es-co",
            "de-de", "de-ch", "it-it", "no-no", "tr-tr", "sl-sl", "sv-se", "zh-tw", "en-hk", "en-gb", "en-ca", "en-ie", "fi-fi",
            "da-dk", "he-il", "en-in", "en-sg", "en-id", "en-th", "en-xa", "ja-jp", "nl-be", "pt-br", "fr-lu", "fr-be", "es-la",
            "es-ar", "es-mx", "es-pr", "de-at", "ru-ru", "el-gr", "hu-hu", "cs-cz", "pl-pl", "es-cl"
     };

    /**
     * 跟进上下文获取当前手机选定的语言
     *
     * @param context
     * @return
     */
    public static String getLocalLang(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return getLocalLang(locale);
    }

    /**
     * 获取Locale对应的语言code
     * @param locale
     * @return
     */
    public static String getLocalLang(Locale locale) {
        String result = null;
        if (locale == null) {
            result = null;
        } else {
            // Used when no entry shares the locale's language, e.g. an "xx_YY" locale returns
            // "en-us".
            result = "en-us";

            // Locale.toString gives forms like "zh_CN", which becomes "zh-CN". A bare language
            // such as "ja" has no hyphen, so the whole code becomes the prefix.
            String langCode = locale.toString().replace("_","-");
            ArrayList<String> keys = new ArrayList<String>();
            String preKey ;
            if (langCode.indexOf("-") != -1) {
                preKey = langCode.substring(0, langCode.indexOf("-"));
            } else {
                preKey = langCode;
            }
            for (String lang : langs) {
                String currKey = lang.substring(0,lang.indexOf("-"));
                if(preKey.equalsIgnoreCase(currKey)){
                    keys.add(lang);
                }
            }
            // With no exact match, the first collected entry wins, e.g. "es_PE" collects es-es and
            // others and falls back to "es-es".
            if (!keys.isEmpty()) {
                result = keys.get(0);
            }

            // An exact match overrides the fallback, e.g. "zh_TW" collects zh-cn, zh-hk and zh-tw
            // and returns "zh-tw". A locale with extra parts, such as "zh_CN_#Hans", never matches
            // exactly and falls back to "zh-cn".
            for (String key : keys) {
                if (key.equalsIgnoreCase(langCode)) {
                    result = key;
                }
            }

        }
        return result;
    }


}
