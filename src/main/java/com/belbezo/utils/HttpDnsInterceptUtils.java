package com.belbezo.utils;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * The board page's requests with an address looked up by HTTP-DNS. Hosts are looked up by the
 * system here (HttpdnsCacheUtil holds no address), so no request is taken over: null lets the web
 * view load it itself.
 */
public class HttpDnsInterceptUtils {

    public static WebResourceResponse intercept(Context context, WebResourceRequest request) {
        return null;
    }
}
