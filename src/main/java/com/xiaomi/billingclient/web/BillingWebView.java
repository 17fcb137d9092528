/*
 * Configures a WebView for the billing H5 pages. Each constructor applies the same settings, tags
 * the user agent, and registers a JsBridge under the name IapJsKit along with the custom web and
 * chrome clients. Page script reports its final answer through the bridge into handleResult, which
 * turns the JSON reply into an H5Callback success or error and then schedules the view's own
 * teardown. destroy detaches the view from its parent and blanks it before releasing the platform
 * WebView.
 */
package com.xiaomi.billingclient.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.callback.WebLoadListener;
import com.xiaomi.billingclient.core.JsonValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingWebView extends WebView {

    /**
     * Receives the parsed page result. When it is null, handleResult skips parsing and only tears
     * the view down.
     */
    public H5Callback h5Callback;

    /**
     * Read by JsBridge.pageLoadFinish, which calls it when the page signals that it has finished
     * loading.
     */
    public WebLoadListener loadListener;

    public BillingWebView(Context context) {
        super(context);
        setupWebView();
    }

    public BillingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public BillingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    /**
     * Called by every constructor, so every instance starts with the same settings, bridge and
     * clients.
     */
    public final void setupWebView() {
        setBackgroundColor(Color.TRANSPARENT); // 背景色
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setWebContentsDebuggingEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true); // 允许javascript
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 不允许任何字体缩放
        settings.setTextZoom(100);

        String userAgent = settings.getUserAgentString();
        // The contains check keeps the suffix from being appended a second time if setup runs
        // again on the same settings; for example, "Mozilla/5.0 ..." becomes "Mozilla/5.0
        // .../iapPay".
        if (!userAgent.contains("/iapPay")) {
            settings.setUserAgentString(userAgent + "/iapPay");
        }
        // The bridge holds this view so its methods can cast it back to BillingWebView to reach
        // loadListener and handleResult.
        addJavascriptInterface(new JsBridge(this), "IapJsKit");
        setWebViewClient(new BillingWebViewClient(this));
        setWebChromeClient(new BillingWebChromeClient(this));
    }

    @Override
    public void destroy() {
        ViewParent parent = getParent();
        // Detaching first removes the view from the layout before it is released.
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        setOnTouchListener(null);
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        loadUrl("about:blank");
        removeAllViews();
        // Any exception from the platform release is printed and swallowed, so destroy never
        // throws to its caller.
        try {
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setH5ToCallBack(H5Callback callback) {
        this.h5Callback = callback;
    }

    public void setViewClient(WebViewClient webViewClient) {
        setWebViewClient(webViewClient);
    }

    public void setWebViewLoadListener(WebLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * A missing "code" defaults to ERROR, so it goes to onError with the "desc" text, or "" if
     * there is none. When code equals OK, the "data" object is passed as a string; a missing data
     * object becomes "{}". A JSONException is printed, and no callback fires.
     */
    public void handleResult(String body) {
        if (h5Callback != null) {
            try {
                if (JsonValidator.isInvalid(body)) {
                    h5Callback.onError(BillingResponseCode.ERROR, "response data format illegal");
                } else {
                    JSONObject root = new JSONObject(body);
                    int code = root.optInt("code", BillingResponseCode.ERROR);
                    if (code == BillingResponseCode.OK) {
                        JSONObject dataObj = root.optJSONObject("data");
                        if (dataObj == null) {
                            dataObj = new JSONObject();
                        }
                        h5Callback.onSuccess(dataObj.toString());
                    } else {
                        String desc = root.optString("desc");
                        h5Callback.onError(code, desc);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Teardown is posted on every path, including a null callback and a parse failure.
        // JsBridge reaches this method from the JavaScript call, so posting runs destroy later on
        // the view's thread.
        post(this::destroy);
    }

}
