// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// The app's key pair; the stand-in keeps it only with its session, as no server checks it.
package com.dropbox.client2.session;

/**
 * An app key and app secret.
 */
public final class AppKeyPair extends TokenPair {

    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
