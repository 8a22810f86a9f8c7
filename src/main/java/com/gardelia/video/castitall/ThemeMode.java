/*
 * Lists the three theme choices with fixed integer codes that AppSettings stores as preference
 * text. The Companion turns a code back into a mode and applies the current setting to AppCompat's
 * night mode.
 */
package com.gardelia.video.castitall;

import androidx.appcompat.app.AppCompatDelegate;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ThemeMode {
    /**
     * The codes are persisted, not the declaration order, so changing a number would remap saved
     * choices.
     */
    SYSTEM(0),
    DARK(1),
    LIGHT(2);

    public static final Companion Companion = new Companion(null);
    private final int value;

    ThemeMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {

        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any code other than 0, 1 or 2 falls back to SYSTEM; for example, 7 gives SYSTEM.
         */
        public final ThemeMode fromValue(int x) {
            ThemeMode themeMode = SYSTEM;
            if (x == themeMode.getValue()) {
                return themeMode;
            }
            ThemeMode themeMode2 = LIGHT;
            if (x == themeMode2.getValue()) {
                return themeMode2;
            }
            ThemeMode themeMode3 = DARK;
            if (x == themeMode3.getValue()) {
                return themeMode3;
            }
            return themeMode;
        }

        /**
         * Reads the mode from AppSettings, so the setting must be updated first; a null mode
         * leaves the night mode unchanged.
         */
        public final void applyTheme() {
            ThemeMode b = AppSettings.getThemeMode();
            if (b != null) {
                switch (b) {
                    case SYSTEM:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        break;
                    case LIGHT:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        break;
                    case DARK:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
