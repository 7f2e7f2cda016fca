/*
 * Checks JcWebview's loading, progress and error views by calling the WebView's clients directly
 * through ShadowWebView, in the order a failed load would fire them. It then clicks the error view
 * to reload and finishes a second load.
 */
package m.jcclouds.com.mg_utillibrary;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import m.jcclouds.com.mg_utillibrary.customview.JcWebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebviewTest extends LibraryTestBase {
    // 显示到窗口时加载，进度条跟随进度；出错显示错误页，点它重新加载，加载完显示网页
    @Test
    public void progressErrorAndReload() {
        String url = "http://localhost/page.html";
        JcWebview web = new JcWebview(host);
        web.setUrl(url);
        show(web);
        View container = web.findViewById(R.id.jcrl_container), error = web.findViewById(R.id.jcrl_error);
        ProgressBar progress = web.findViewById(R.id.jcpgb_load);
        // The WebView is the first child of the jcrl_container view.
        WebView page = (WebView) ((ViewGroup) container).getChildAt(0);
        ShadowWebView engine = shadowOf(page);
        assertEquals(url, engine.getLastLoadedUrl());
        // Progress is pushed through the chrome client; the bar must mirror the value 40.
        engine.getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());

        // An error followed by onPageFinished: the finish must not override the error, so only the
        // error view stays shown.
        engine.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        engine.getWebViewClient().onPageFinished(page, url);
        assertTrue(error.isShown() && !progress.isShown() && !container.isShown());
        error.performClick();
        // Clicking the error view reloads, which shows the bar again and resets it to 0.
        assertTrue(!error.isShown() && progress.isShown() && progress.getProgress() == 0);
        engine.getWebViewClient().onPageFinished(page, url);
        assertTrue(container.isShown());
    }
}
