package app.dialog.ui;

import android.content.res.Configuration;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

// The parts of a Configuration whose change makes the dialogs read their resources again:
// density, font scale, locale and ui mode (night mode).
public final class ConfigurationState {
    public int densityDpi;
    public float fontScale;
    public Locale locale;
    public int uiMode;

    public ConfigurationState(Configuration configuration) {
        densityDpi = configuration.densityDpi;
        fontScale = configuration.fontScale;
        locale = localeOf(configuration);
        uiMode = configuration.uiMode;
    }

    /**
     * The first of the configuration's locales.
     */
    public Locale localeOf(Configuration configuration) {
        return ConfigurationCompat.getLocales(configuration).get(0);
    }
}
