package com.cydalin.common.util;

import android.content.Context;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * The language the app uses towards the cloud (see LanguageHelper).
     */
    public static String getLanguage(Context context) {
        return LanguageHelper.getLocalLang(context);
    }
}
