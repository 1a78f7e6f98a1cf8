// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see b.a.a.b_2).
// Thrown when reading or writing a file fails.
package b.a.a.b;

import java.io.IOException;

/**
 * An input/output error during a call.
 */
public class c_2 extends a_2 {

    public c_2(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
