// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// A transfer that stopped part way. The stand-in copies whole streams, so it never throws it; the
// caller catches it.
package com.dropbox.client2.exception;

/**
 * A transfer ended part way.
 */
public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(String message) {
        super(message);
    }
}
