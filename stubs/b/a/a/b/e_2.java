// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// Thrown when a transfer stops before all its bytes went through.
package b.a.a.b;

/**
 * A transfer ended part way.
 */
public class e_2 extends a_2 {

    /** The bytes that went through before it ended. */
    public final long bytesTransferred;

    public e_2(long bytesTransferred) {
        super("Transfer ended after " + bytesTransferred + " bytes");
        this.bytesTransferred = bytesTransferred;
    }
}
