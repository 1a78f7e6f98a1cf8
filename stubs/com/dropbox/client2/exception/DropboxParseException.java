// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// The error for an answer that cannot be read. The stand-in reads no server answers, so it never
// throws it; callers catch it.
package com.dropbox.client2.exception;

/**
 * An answer from the server could not be read.
 */
public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
