// Stand-in for the Google Cast SDK (not served): a provider of sessions besides cast ones. The app
// gives none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
