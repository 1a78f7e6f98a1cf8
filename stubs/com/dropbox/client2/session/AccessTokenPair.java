// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// An access token pair: a session with one is linked. The stand-in makes one when sign-in ends.
package com.dropbox.client2.session;

/**
 * An access token key and secret.
 */
public final class AccessTokenPair extends TokenPair {

    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
