// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone); its "remote"
// files are kept in a local folder (see com.dropbox.client2.DropboxAPI).
// A file larger than an upload may be. The stand-in sets no limit, so it never throws it; the
// caller catches it.
package com.dropbox.client2.exception;

/**
 * The file is too big to upload.
 */
public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
