/*
 * Builds a language dialog from LANGUAGES and, on a pick, stores, applies and reloads the chosen
 * language. The pick handler runs in a fixed order: it hands the locale to More, saves it in
 * preferences, sets the JVM default, and pushes it into the application resources' configuration.
 * It then recreates the activity so that views reload with the new strings.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvitor.homecare.fragment.More;

import java.util.Locale;

/**
 * "Language": a choice of the app's languages; the pick is saved as the "locale" setting that the
 * application applies at start, applied at once, and the page is recreated in it.
 */
public class ChangeLangClickListener implements View.OnClickListener {
    /**
     * Array order sets the dialog rows, with Simplified Chinese at 0 and English at 1; the picked
     * index "which" points back into this array.
     */
    static final Locale[] LANGUAGES = {Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH};
    private final More fragment;

    public ChangeLangClickListener(More fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < names.length; i++) {
            // Each name is rendered in its own language, for example "English" for ENGLISH,
            // whatever the current locale is.
            names[i] = LANGUAGES[i].getDisplayLanguage(LANGUAGES[i]);
        }
        new AlertDialog.Builder(fragment.getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the language code is kept, so SIMPLIFIED_CHINESE (zh_CN) becomes a plain
                // "zh" locale, and "zh" is the value saved below.
                Locale locale = new Locale(LANGUAGES[which].getLanguage());
                More.setLanguage(fragment, locale);
                fragment.preferences.edit().putString("locale", locale.getLanguage()).apply();
                Locale.setDefault(locale);
                Resources res = fragment.getActivity().getApplicationContext().getResources();
                Configuration config = res.getConfiguration();
                config.locale = locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                // Recreate runs last, so the rebuilt activity reads the configuration that was
                // already updated.
                fragment.getActivity().recreate();
            }
        }).show();
    }
}
