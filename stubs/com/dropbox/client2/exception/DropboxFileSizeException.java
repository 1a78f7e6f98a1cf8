// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// A file larger than an upload may be. The stand-in sets no limit, so it never throws it; the
// caller catches it.
package b.a.a.b;

/**
 * The file is too big to upload.
 */
public class b_2 extends a_2 {

    public b_2(String message) {
        super(message);
    }
}
