// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone).
// Holds the access type a session asks for; the stand-in keeps every file in one local folder.
package com.dropbox.client2.session;

/**
 * A session's kinds.
 */
public final class Session {

    /** The part of an account the app may use. */
    public enum AccessType {
        /** Only the app's own folder. */
        APP_FOLDER
    }

    private Session() {
    }
}
