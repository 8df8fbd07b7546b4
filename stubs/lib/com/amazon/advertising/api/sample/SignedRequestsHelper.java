// Small replacement for the Amazon Product Advertising API's SignedRequestsHelper: signs a REST
// request as that API's documents describe (signature version 2). The parameters, with AWSAccessKeyId
// and a Timestamp (ISO 8601, UTC) added, are RFC 3986-encoded, sorted by byte value and joined with
// "&"; "GET\n<endpoint>\n/onca/xml\n<that query>" is signed with HMAC-SHA256 under the secret key, and
// the Base64 signature is URL-encoded and appended as Signature. An empty key is accepted.
package com.amazon.advertising.api.sample;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class SignedRequestsHelper {
    private static final String REQUEST_URI = "/onca/xml";
    private static final String ALGORITHM = "HmacSHA256";

    private final String endpoint;
    private final String awsAccessKeyId;
    private final Mac mac;

    private SignedRequestsHelper(String endpoint, String awsAccessKeyId, Mac mac) {
        this.endpoint = endpoint;
        this.awsAccessKeyId = awsAccessKeyId;
        this.mac = mac;
    }

    public static SignedRequestsHelper getInstance(String endpoint, String awsAccessKeyId, String awsSecretKey)
            throws GeneralSecurityException {
        final byte[] secret = awsSecretKey.getBytes(StandardCharsets.UTF_8);
        // SecretKeySpec refuses an empty key, which HMAC itself allows.
        SecretKey key = new SecretKey() {
            @Override
            public String getAlgorithm() {
                return ALGORITHM;
            }

            @Override
            public String getFormat() {
                return "RAW";
            }

            @Override
            public byte[] getEncoded() {
                return secret.clone();
            }
        };
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(key);
        return new SignedRequestsHelper(endpoint, awsAccessKeyId, mac);
    }

    /** The signed request URL for these parameters. */
    public String sign(Map<String, String> params) {
        SortedMap<String, String> sorted = new TreeMap<String, String>(params);
        sorted.put("AWSAccessKeyId", awsAccessKeyId);
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        sorted.put("Timestamp", iso8601.format(new Date()));

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(param.getKey())).append('=').append(percentEncode(param.getValue()));
        }
        String toSign = "GET\n" + endpoint + "\n" + REQUEST_URI + "\n" + query;
        byte[] hmac;
        synchronized (mac) {
            hmac = mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8));
        }
        String signature = Base64.encodeToString(hmac, Base64.NO_WRAP);
        return "http://" + endpoint + REQUEST_URI + "?" + query + "&Signature=" + percentEncode(signature);
    }

    /** RFC 3986: only letters, digits and "-._~" stay as they are. */
    private static String percentEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
