package com.example.mainlibrary.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the full GET URL of a request. Parameters are sorted by name, so equal requests give
 * equal strings, which callers use as cache keys.
 */
public class UrlConstructor {

    public static String obtainUrl(RequestObject request) {
        return obtainUrlParam(request);
    }

    public static String obtainUrlParam(RequestObject request) {
        String query = encodeParams(request.getSendParams());
        if (query.length() == 0) {
            return request.getUrl();
        }
        // Joins with "&" when the URL already has a query, e.g. "a?x=1" plus "b=2" gives
        // "a?x=1&b=2".
        return request.getUrl() + (request.getUrl().contains("?") ? "&" : "?") + query;
    }

    /** k1=v1&k2=v2, URL-encoded UTF-8; the form body of a POST. */
    static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding turns a space into "+". Values must be non-null; getSendParams
                // maps null to "".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
