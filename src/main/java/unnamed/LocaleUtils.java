/*
 * Converts between locale strings and Locale objects. parse splits the string into language,
 * region and variant. toLanguageTag writes back only the language and region, joined by a hyphen.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LocaleUtils {

    public static Locale parse(String s) {
        // The hyphen is checked first, so "zh-CN_x" splits only on "-" and becomes Locale("zh",
        // "CN_x"). "en-US-POSIX" splits into three parts.
        if (s.contains("-")) { // `-` combined language and region
            String[] data = s.split("-");
            if (data.length > 2) {
                return new Locale(data[0], data[1], data[2]);
            } else if (data.length > 1) {
                return new Locale(data[0], data[1]);
            } else if (data.length == 1) {
                return new Locale(data[0]);
            }
        } else if (s.contains("_")) { // `_` combined language and region
            String[] data = s.split("_");
            if (data.length > 2) {
                return new Locale(data[0], data[1], data[2]);
            } else if (data.length > 1) {
                return new Locale(data[0], data[1]);
            } else if (data.length == 1) {
                return new Locale(data[0]);
            }
        } else {                        // only have language
            return new Locale(s);
        }
        // Reached only when splitting on a separator produced no parts.
        throw new IllegalArgumentException("Can not parse language tag: [" + s + "]");
    }

    // don't care about exotic Locale like Script
    // build locale tag like: zh-CN
    public static String toLanguageTag(Locale locale) {
        StringBuilder tag = new StringBuilder();
        tag.append(locale.getLanguage());
        String region = locale.getCountry();
        if (!TextUtils.isEmpty(region)) {
            // Locale("zh", "CN") becomes "zh-CN". Any variant is dropped, so parse("en-US-POSIX")
            // comes back as "en-US".
            tag.append("-").append(locale.getCountry());
        }
        return tag.toString();
    }
}
