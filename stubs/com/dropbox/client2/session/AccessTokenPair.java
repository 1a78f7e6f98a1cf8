// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// An access token pair: a session with one is linked. The stand-in makes one when sign-in ends.
package b.a.a.d;

/**
 * An access token key and secret.
 */
public final class f extends i {

    public f(String key, String secret) {
        super(key, secret);
    }
}
