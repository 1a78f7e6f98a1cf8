// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// A transfer that stopped part way. The stand-in copies whole streams, so it never throws it; the
// caller catches it.
package b.a.a.b;

/**
 * A transfer ended part way.
 */
public class e_2 extends a_2 {

    public e_2(String message) {
        super(message);
    }
}
