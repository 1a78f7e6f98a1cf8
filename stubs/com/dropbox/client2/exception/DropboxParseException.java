// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// The error for an answer that cannot be read. The stand-in reads no server answers, so it never
// throws it; callers catch it.
package b.a.a.b;

/**
 * An answer from the server could not be read.
 */
public class d_2 extends a_2 {

    public d_2(String message) {
        super(message);
    }
}
