/*
 * Preference with no added behaviour; its only constructor takes inflation attributes, so it is
 * declared in preference XML.
 */
package com.wellalin.app.android.ui.widget;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public class AdsPreference extends Preference {

    public AdsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
