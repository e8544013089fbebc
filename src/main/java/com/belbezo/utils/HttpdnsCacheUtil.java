package com.belbezo.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Addresses looked up by HTTP-DNS, by host.
 */
public class HttpdnsCacheUtil {

    private static final Map<String, List<String>> CACHE = new ConcurrentHashMap<>();

    /** Forgets the addresses of these hosts, so they are looked up again. */
    public static void ClearCacheips(ArrayList<String> hosts) {
        for (String host : hosts) {
            CACHE.remove(host);
        }
    }
}
