// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// A key and a secret, the base of AppKeyPair and AccessTokenPair.
package com.dropbox.client2.session;

/**
 * A key and its secret.
 */
public abstract class TokenPair {

    /** The key. */
    public final String key;
    /** The secret. */
    public final String secret;

    protected TokenPair(String key, String secret) {
        if (key == null || secret == null) {
            throw new IllegalArgumentException("key and secret must not be null");
        }
        this.key = key;
        this.secret = secret;
    }
}
