/*
 * Shows a web page in a WebView that exists only while this view is attached to a window.
 * Attaching builds and configures the WebView and loads the url given to setUrl, and detaching
 * destroys it. During a load the progress bar shows and both content panes are hidden. When the
 * page finishes, the error layout or the web container appears, depending on whether an error was
 * reported meanwhile. Tapping the error layout runs the same load again.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import m.jcclouds.com.mg_utillibrary.R;

/**
 * 封装webview，添加加载状况条与失败提示
 */
public class JcWebview extends FrameLayout {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private RelativeLayout container;
    private String url;
    /**
     * Set by any reported error and cleared only when a load starts. So an error at any point
     * during a load shows the error layout once that load finishes.
     */
    private boolean loadError;

    public JcWebview(Context context) {
        this(context, null);
    }

    public JcWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JcWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public JcWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.jcwebview, this, false);
        progressBar = (ProgressBar) v.findViewById(R.id.jcpgb_load);
        errorLayout = (RelativeLayout) v.findViewById(R.id.jcrl_error);
        container = (RelativeLayout) v.findViewById(R.id.jcrl_container);
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadUrl();
            }
        });
        addView(v);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateVisibility();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every navigation itself rather than passing
            // it to another app.
            return false;
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location only to origins whose scheme, host and port match the loaded url.
            // Passing false means the choice is not remembered, so each prompt is decided again.
            callback.invoke(origin, isPageOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };

    private boolean isPageOrigin(String origin) {
        if (url == null || origin == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri requester = Uri.parse(origin);
        // Uri.getPort gives -1 when no port is written. So a url and an origin that both omit the
        // port match, while an explicit :443 on one side and none on the other do not. A null
        // scheme or host on the page side denies.
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requester.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(requester.getHost())
                && page.getPort() == requester.getPort();
    }

    private void updateVisibility() {
        if (loadError) {
            errorLayout.setVisibility(VISIBLE);
        } else {
            container.setVisibility(VISIBLE);
        }
        progressBar.setVisibility(GONE);
    }

    /**
     * Only stores the url. It loads at the next attach or when the error layout is tapped.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    private void reloadUrl() {
        // Relies on webView, which exists only between attach and detach. A null url leaves the
        // current panes as they are.
        if (url != null) {
            loadError = false;

            errorLayout.setVisibility(GONE);
            container.setVisibility(GONE);
            progressBar.setProgress(0);
            progressBar.setVisibility(VISIBLE);
            webView.loadUrl(url);
        }
    }

    private void configureWebSettings() {
        webView.getSettings().setDatabaseEnabled(true);
        String dir = this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // Serves a cached copy whenever one exists, even a stale one, and uses the network only
        // otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is kept under the app's private "database" directory.
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new WebView is built on each attach, so every re-attach reloads the page from the
        // stored url.
        webView = new WebView(context);
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        configureWebSettings();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        reloadUrl();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        container.removeView(webView);
        webView.removeAllViews();
        // The WebView is taken out of its parent before it is destroyed. The field is then nulled
        // so the next attach builds a fresh one.
        webView.destroy();
        webView = null;
    }
}
