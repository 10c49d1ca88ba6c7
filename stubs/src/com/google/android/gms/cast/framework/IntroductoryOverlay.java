// Stand-in for the Google Cast SDK (not served): an overlay over the activity that introduces the
// cast button; a tap on it dismisses it.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown as a plain full-window text view added to the decor view, not as a highlight around the
 * cast button as in the SDK; a tap removes it, then calls the dismissal listener.
 */
public interface IntroductoryOverlay {
    void show();

    void remove();

    interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    class Builder {
        private static final String PREFS = "cast_introductory_overlay";
        private static final String KEY_SHOWN = "shown";

        private final Activity activity;
        private String titleText;
        private int overlayColorRes;
        private boolean singleTime;
        private OnOverlayDismissedListener dismissedListener;

        /** menuItem is the cast button introduced; this overlay covers the whole activity. */
        public Builder(Activity activity, MenuItem menuItem) {
            // The menu item is dropped, so nothing ties the overlay to the cast button.
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** colorRes is a color resource id. */
        public Builder setOverlayColor(int colorRes) {
            this.overlayColorRes = colorRes;
            return this;
        }

        /** The overlay is shown once only, ever, on this device. */
        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.dismissedListener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new Overlay(this);
        }

        private static class Overlay implements IntroductoryOverlay {
            private final Builder builder;
            private View view;

            Overlay(Builder builder) {
                this.builder = builder;
            }

            @Override
            public void show() {
                final Activity activity = builder.activity;
                SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                // The single-time flag lives in this stub's own preferences file and is set on the
                // first show, before the view is added.
                if (view != null || activity.isFinishing() || (builder.singleTime && prefs.getBoolean(KEY_SHOWN, false))) {
                    return;
                }
                if (builder.singleTime) {
                    prefs.edit().putBoolean(KEY_SHOWN, true).apply();
                }
                TextView text = new TextView(activity);
                text.setText(builder.titleText);
                text.setGravity(Gravity.CENTER);
                if (builder.overlayColorRes != 0) {
                    text.setBackgroundColor(activity.getResources().getColor(builder.overlayColorRes));
                }
                text.setClickable(true);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove();
                        if (builder.dismissedListener != null) {
                            builder.dismissedListener.onOverlayDismissed();
                        }
                    }
                });
                view = text;
                ((ViewGroup) activity.getWindow().getDecorView()).addView(text,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void remove() {
                if (view != null && view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view = null;
            }
        }
    }
}
