// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// Thrown when the session is not linked (no access token pair).
package com.dropbox.client2.exception;

/**
 * The session is not linked.
 */
public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked to an account");
    }
}
