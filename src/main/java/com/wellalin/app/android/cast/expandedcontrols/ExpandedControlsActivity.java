package com.wellalin.app.android.cast.expandedcontrols;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls for the media being cast, opened from the cast notification and the
 * mini controller (named in CastOptionsProvider).
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
