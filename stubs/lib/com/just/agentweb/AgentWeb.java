// Stand-in for AgentWeb 4.0.x (com.just.agentweb), written from this app's calls: a WebView in a FrameLayout with a load indicator and an error view.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AgentWeb {

    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    public interface WebCreator { WebView getWebView(); }

    public interface WebLifeCycle { void onResume(); void onPause(); void onDestroy(); }

    private final WebView webView;
    private final FrameLayout layout;

    public static AgentBuilder with(Activity activity) { return new AgentBuilder(activity); }

    public static AgentBuilder with(android.support.v4.app.Fragment fragment) { return new AgentBuilder(fragment.getActivity()); }

    private AgentWeb(AgentBuilder b) {
        final Activity a = b.activity;
        layout = new FrameLayout(a);
        webView = new WebView(a);
        webView.getSettings().setJavaScriptEnabled(true);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The indicator is a flat bar shown from onPageStarted to onPageFinished. It does not grow
        // with load progress the way the library's indicator does.
        final View indicator = new View(a);
        indicator.setBackgroundColor(b.indicatorColor);
        indicator.setVisibility(View.GONE);
        float density = a.getResources().getDisplayMetrics().density;
        layout.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((b.indicatorHeightDp > 0 ? b.indicatorHeightDp : 2) * density)));
        final TextView error = new TextView(a);
        error.setText("页面加载失败");
        error.setGravity(android.view.Gravity.CENTER);
        error.setBackgroundColor(0xFFFFFFFF);
        error.setVisibility(View.GONE);
        layout.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        b.parent.addView(layout, b.params);

        // Only the callbacks overridden in the wrapper below reach this client. Others, such as
        // onPageCommitVisible or onRenderProcessGone, get WebViewClient's defaults, whereas the
        // library passes every callback on.
        final WebViewClient app = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        // Forwards each callback to the app's client; shows the indicator while loading and the error view on a main-frame error.
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return app.shouldOverrideUrlLoading(v, r); }
            @Override public void onPageStarted(WebView v, String url, Bitmap favicon) {
                error.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                app.onPageStarted(v, url, favicon);
            }
            @Override public void onPageFinished(WebView v, String url) {
                indicator.setVisibility(View.GONE);
                app.onPageFinished(v, url);
            }
            @Override public void onLoadResource(WebView v, String url) { app.onLoadResource(v, url); }
            @Override public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest r) { return app.shouldInterceptRequest(v, r); }
            @Override public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
                if (r.isForMainFrame()) error.setVisibility(View.VISIBLE);
                app.onReceivedError(v, r, e);
            }
            @Override public void onReceivedHttpError(WebView v, WebResourceRequest r, WebResourceResponse e) { app.onReceivedHttpError(v, r, e); }
            @Override public void onReceivedSslError(WebView v, SslErrorHandler h, SslError e) { app.onReceivedSslError(v, h, e); }
            @Override public void doUpdateVisitedHistory(WebView v, String url, boolean reload) { app.doUpdateVisitedHistory(v, url, reload); }
            @Override public void onScaleChanged(WebView v, float oldScale, float newScale) { app.onScaleChanged(v, oldScale, newScale); }
        });
        // When no chrome client is given, the WebView keeps none, whereas the library always
        // installs its own, which drives its progress indicator.
        if (b.webChromeClient != null) webView.setWebChromeClient(b.webChromeClient);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override public void onResume() { webView.onResume(); webView.resumeTimers(); }
            @Override public void onPause() { webView.onPause(); webView.pauseTimers(); }
            @Override public void onDestroy() {
                if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
                webView.destroy();
            }
        };
    }

    public static class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams params;
        int indicatorColor;
        int indicatorHeightDp;
        WebViewClient webViewClient;
        WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) { this.activity = activity; }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) { this.parent = parent; this.params = params; return this; }

        public AgentBuilder useDefaultIndicator(int color, int heightDp) { indicatorColor = color; indicatorHeightDp = heightDp; return this; }

        public AgentBuilder setWebViewClient(WebViewClient client) { webViewClient = client; return this; }

        public AgentBuilder setWebChromeClient(WebChromeClient client) { webChromeClient = client; return this; }

        // The stand-in adds no JavaScript interfaces, so there is nothing for the check to restrict.
        public AgentBuilder setSecurityType(SecurityType type) { return this; }

        public PreAgentWeb createAgentWeb() { return new PreAgentWeb(new AgentWeb(this)); }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) { this.agentWeb = agentWeb; }

        public PreAgentWeb ready() { return this; }

        public AgentWeb go(String url) { agentWeb.webView.loadUrl(url); return agentWeb; }
    }
}
