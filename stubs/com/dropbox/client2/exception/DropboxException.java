// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// The base of every error the API reports.
package com.dropbox.client2.exception;

/**
 * An error reported by the Dropbox API.
 */
public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
