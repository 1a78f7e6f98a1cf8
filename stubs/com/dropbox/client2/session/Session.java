// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// Holds the access type a session asks for; the stand-in keeps every file in one local folder.
package b.a.a.d;

/**
 * A session's kinds.
 */
public final class h {

    /** The part of an account the app may use. */
    public enum a_2 {
        /** Only the app's own folder. */
        APP_FOLDER
    }

    private h() {
    }
}
