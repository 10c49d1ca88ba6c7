// Stand-in for Vitamio (not served): there are no native libraries to check or unpack.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
    private LibsChecker() {
    }

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
