// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// Thrown when the session is not linked (no access token pair).
package b.a.a.b;

/**
 * The session is not linked.
 */
public class h extends a_2 {

    public h() {
        super("The session is not linked to an account");
    }
}
