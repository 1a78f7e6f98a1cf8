// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// A key and a secret, the base of the app key pair g and the access token pair f.
package b.a.a.d;

/**
 * A key (a) and its secret (b).
 */
public abstract class i {

    /** The key. */
    public final String a;
    /** The secret. */
    public final String b;

    protected i(String key, String secret) {
        if (key == null || secret == null) {
            throw new IllegalArgumentException("key and secret must not be null");
        }
        this.a = key;
        this.b = secret;
    }
}
