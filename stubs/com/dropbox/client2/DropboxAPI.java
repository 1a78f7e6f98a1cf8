// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone). The "remote"
// files live in a local folder: the system property "dropbox.v1.dir" when set, else "dropbox-v1"
// under java.io.tmpdir. An upload copies the stream into that folder under its path, a file
// stream reads the file back, and metadata lists a folder's children or gives a file's entry,
// throwing the server error 404 for a path that is not there. Every call needs a linked session.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The API over a session S.
 */
public class DropboxAPI<S extends com.dropbox.client2.android.AndroidAuthSession> {

    private final S session;

    public DropboxAPI(S session) {
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        this.session = session;
    }

    /** The session. */
    public S getSession() {
        return session;
    }

    /** The linked account. */
    public Account accountInfo() throws com.dropbox.client2.exception.DropboxException {
        checkLinked();
        return new Account(root().getName());
    }

    /**
     * A request to upload in to path (its folders are made as needed); the copy happens in the
     * request's upload(). length and listener are not used.
     */
    public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length,
            ProgressListener listener) throws com.dropbox.client2.exception.DropboxException {
        checkLinked();
        String remotePath = normalize(path);
        if (remotePath.equals("/")) {
            throw new com.dropbox.client2.exception.DropboxServerException(400, "Cannot upload to the root folder", null);
        }
        return new UploadRequest(remotePath, fileFor(remotePath), in);
    }

    /** The contents of the file at path; rev is ignored (no older revisions are kept). */
    public DropboxInputStream getFileStream(String path, String rev) throws com.dropbox.client2.exception.DropboxException {
        checkLinked();
        String remotePath = normalize(path);
        File file = fileFor(remotePath);
        if (!file.isFile()) {
            throw notFound(remotePath);
        }
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new com.dropbox.client2.exception.DropboxIOException(e);
        }
    }

    /**
     * The entry at path; with list true, a folder's entry holds its children. fileLimit, hash and
     * rev are ignored.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws com.dropbox.client2.exception.DropboxException {
        checkLinked();
        String remotePath = normalize(path);
        File file = fileFor(remotePath);
        if (!file.exists()) {
            throw notFound(remotePath);
        }
        Entry entry = new Entry(remotePath);
        if (list && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new com.dropbox.client2.exception.DropboxIOException(new IOException("Cannot list " + file));
            }
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                String prefix = remotePath.equals("/") ? "" : remotePath;
                entry.contents.add(new Entry(prefix + "/" + child.getName()));
            }
        }
        return entry;
    }

    private void checkLinked() throws com.dropbox.client2.exception.DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new com.dropbox.client2.exception.DropboxUnlinkedException();
        }
    }

    private static com.dropbox.client2.exception.DropboxServerException notFound(String remotePath) {
        return new com.dropbox.client2.exception.DropboxServerException(404, "Path '" + remotePath + "' not found", null);
    }

    /** The folder that holds the "remote" files; made when missing. */
    private static File root() {
        String dir = System.getProperty("dropbox.v1.dir");
        File root = dir != null && dir.length() > 0 ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox-v1");
        root.mkdirs();
        return root;
    }

    /** path as "/a/b" ("/" for the root); "." and ".." are refused (server error 400). */
    private static String normalize(String path) throws com.dropbox.client2.exception.DropboxServerException {
        StringBuilder result = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.length() == 0) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new com.dropbox.client2.exception.DropboxServerException(400, "Invalid path '" + path + "'", null);
            }
            result.append('/').append(part);
        }
        return result.length() == 0 ? "/" : result.toString();
    }

    private static File fileFor(String remotePath) {
        return remotePath.equals("/") ? root() : new File(root(), remotePath.substring(1));
    }

    /** Would hear of an upload's progress; the app passes none. */
    public interface ProgressListener {
    }

    /**
     * An account.
     */
    public static class Account {
        /** The display name. */
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * An upload request; upload() copies the stream into the file.
     */
    public static class UploadRequest {
        private final String remotePath;
        private final File target;
        private final InputStream in;

        UploadRequest(String remotePath, File target, InputStream in) {
            this.remotePath = remotePath;
            this.target = target;
            this.in = in;
        }

        /** Copies the stream into the file (replacing it) and returns its entry. */
        public Entry upload() throws com.dropbox.client2.exception.DropboxException {
            try {
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot make the folder " + parent);
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new com.dropbox.client2.exception.DropboxIOException(e);
            }
            return new Entry(remotePath);
        }
    }

    /**
     * A file's contents.
     */
    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    /**
     * An entry: its path, its children (listed folders only, else null) and its name.
     */
    public static class Entry {
        /** The path, e.g. "/custom_icons/icon.png". */
        public String path;
        /** The children of a listed folder, else null. */
        public List<Entry> contents;

        Entry(String path) {
            this.path = path;
        }

        /** The last part of the path ("" for the root). */
        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
