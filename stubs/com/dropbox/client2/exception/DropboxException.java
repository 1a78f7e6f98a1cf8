// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// The base of every error the API reports.
package b.a.a.b;

/**
 * An error reported by the Dropbox API.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
