package com.syvano.android.sdk.facerecognition.fppactivity;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request for the ID-check server: HMAC-SHA256 with the secret key over method, path,
 * query, body and expiry (epoch seconds). The token is "ak:expiry:signature" (URL-safe Base64).
 */
public class SyvanoTokenHelper {

    private final String accessKey;
    private final String secretKey;

    public SyvanoTokenHelper(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String generateToken(String path, String method, String query, String body, int expiry) {
        String text = method + "\n" + path + "\n" + query + "\n" + body + "\n" + expiry;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            String sign = Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return accessKey + ":" + expiry + ":" + sign;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
