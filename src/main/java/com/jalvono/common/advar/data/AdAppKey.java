package com.jalvono.common.advar.data;

/**
 * A vendor's credentials for the app: the secret and the token handed to its provider.
 */
public class AdAppKey {

    private String secret;
    private String token;

    /**
     * Nothing in this class sets either field; a new one returns null.
     */
    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }
}
