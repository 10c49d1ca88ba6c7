// Stand-in for the Google Cast SDK (not served): the app class named in the manifest meta-data
// that configures the cast context.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
