// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// Thrown when the "server" refuses a call (e.g. 404 for a path that is not there).
package com.dropbox.client2.exception;

/**
 * The server refused a call: an HTTP-like status and the error body.
 */
public class DropboxServerException extends DropboxException {

    /** The error body: the error and the text meant for the user (may be null). */
    public static final class Error {
        public final String error;
        public final String userError;

        public Error(String error, String userError) {
            this.error = error;
            this.userError = userError;
        }
    }

    /** The HTTP-like status, e.g. 404. */
    public final int status;
    /** The error body. */
    public final Error body;

    public DropboxServerException(int status, String error, String userError) {
        super(status + ": " + error);
        this.status = status;
        this.body = new Error(error, userError);
    }
}
