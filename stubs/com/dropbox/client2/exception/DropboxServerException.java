// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// Thrown when the "server" refuses a call (e.g. 404 for a path that is not there).
package b.a.a.b;

/**
 * The server refused a call: an HTTP-like status and the error body a.
 */
public class g extends a_2 {

    /** The error body: a is the error, b the text meant for the user (may be null). */
    public static final class Body {
        public final String a;
        public final String b;

        public Body(String error, String userError) {
            this.a = error;
            this.b = userError;
        }
    }

    /** The HTTP-like status, e.g. 404. */
    public final int status;
    /** The error body. */
    public final Body a;

    public g(int status, String error, String userError) {
        super(status + ": " + error);
        this.status = status;
        this.a = new Body(error, userError);
    }
}
