/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled, wires a TTSBridge into it, and
 * shuts that bridge down when the activity is destroyed.
 */
package com.dralarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {

    private TTSBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new TTSBridge(this);
        // Page scripts call the bridge as window.Android; the tests fetch it by this same name.
        webView.addJavascriptInterface(bridge, "Android");
        webView.loadUrl("file:///android_asset/index.html");
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        bridge.shutdown();
        super.onDestroy();
    }
}
