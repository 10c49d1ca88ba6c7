// Stand-in for the Google Cast SDK (not served): the app-wide cast context. It reads the options
// provider named in the manifest meta-data and holds the session manager and cast state listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final List<SessionProvider> additionalSessionProviders;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext(Context context, OptionsProvider provider) {
        castOptions = provider.getCastOptions(context);
        List<SessionProvider> providers = provider.getAdditionalSessionProviders(context);
        additionalSessionProviders = providers != null ? providers : new ArrayList<SessionProvider>();
        sessionManager = new SessionManager(this);
    }

    /**
     * Returns the one context of the process, made on first use from the OptionsProvider the
     * manifest names. Throws IllegalStateException when the meta-data or the provider is missing.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sharedInstance = new CastContext(appContext, loadOptionsProvider(appContext));
        }
        return sharedInstance;
    }

    private static OptionsProvider loadOptionsProvider(Context context) {
        String className;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            className = info.metaData != null ? info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot read the application meta-data", e);
        }
        if (className == null) {
            throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
        }
        try {
            return (OptionsProvider) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the options provider " + className, e);
        }
    }

    /** Lifecycle hooks were only needed before API 14; nothing to do here. */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void notifyCastState(int state) {
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
