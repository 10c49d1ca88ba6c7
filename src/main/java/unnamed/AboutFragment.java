/*
 * Displays a fixed web page inside a WebView and lets page content such as video go fullscreen.
 * onCreateView inflates the layout and looks up the web view, the normal content layout and the
 * fullscreen container. onActivityCreated, which the fragment lifecycle runs afterwards,
 * configures the web view and loads the page. The chrome client swaps visibility between the
 * content layout and the fullscreen container while a custom view is shown. The fragment-level
 * callback field carries the WebView's hide callback from the show event to the hide event.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellalin.app.android.R;
import com.wellalin.app.android.ui.BaseFragment;

/**
 * Shows the about page in a web view, with support for fullscreen custom views.
 */

public class AboutFragment extends BaseFragment implements TitledScreen {
    private WebView webView;
    private LinearLayout contentLayout;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Centers a fullscreen custom view at its own size inside the container.
     */
    FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

    @Override
    public String getTitle() {
        return getString(R.string.action_settings);
    }

    @Override
    protected String getScreenName() {
        return "About View";
    }

    /**
     * Returning true tells WebView the app handled the URL, and it is handled by loading it into
     * this same view, so followed links stay inside the fragment.
     */
    private class AboutWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // webView is already set here because onCreateView runs before onActivityCreated.
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new AboutWebViewClient());
        // Installed once, before the first page, so every page can go fullscreen.
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view at a time: a second request is refused at once by reporting
                // it hidden, and the current one stays in place.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                fullscreenContainer.addView(view, fullscreenParams);
                customView = view;
                customViewCallback = callback;
                contentLayout.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.bringToFront();
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) {
                    return;
                }
                // The layout is restored before the WebView is told, through the stored callback,
                // that the custom view is gone.
                fullscreenContainer.removeView(customView);
                customView = null;
                fullscreenContainer.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                customViewCallback.onCustomViewHidden();
            }
        });
        webView.loadUrl("http://appsite.example/");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, null);
        webView = (WebView) view.findViewById(R.id.browser_about);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        fullscreenContainer = (FrameLayout) view.findViewById(R.id.fullscreen_custom_content);
        return view;
    }
}
