package com.jalvono.common.advar.data;

/**
 * A vendor's credentials for the app: the secret and the token handed to its provider.
 */
public class AdAppKey {

    private final String secret;
    private final String token;

    public AdAppKey(String secret, String token) {
        this.secret = secret;
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }
}
