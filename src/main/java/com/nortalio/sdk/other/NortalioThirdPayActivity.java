/*
 * Opens the server's /pay page in a full-screen WebView with JavaScript enabled. Game code, server
 * id, role id and role name are read from GBSdkAPI when the page opens and sent as query
 * parameters, which appendQueryParameter encodes.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortalio.sdk.core.GBSdkAPI;

public class NortalioThirdPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        webView.loadUrl(Uri.parse("http://" + sdk.getMainUrl() + "/pay").buildUpon()
                .appendQueryParameter("game_code", sdk.gameCode)
                .appendQueryParameter("server_id", sdk.serverId)
                .appendQueryParameter("role_id", sdk.roleID)
                .appendQueryParameter("role_name", sdk.roleName)
                .build().toString());
    }
}
