// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// Thrown when reading or writing a file fails.
package com.dropbox.client2.exception;

import java.io.IOException;

/**
 * An input/output error during a call.
 */
public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
