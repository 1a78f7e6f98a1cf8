// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone). The "remote"
// files live in a local folder: the system property "dropbox.v1.dir" when set, else "dropbox-v1"
// under java.io.tmpdir. An upload copies the stream into that folder under its path, a file
// stream reads the file back, and metadata lists a folder's children or gives a file's entry,
// throwing the server error 404 for a path that is not there. Every call needs a linked session.
package b.a.a;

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
 * The API over a session S: c() the session, a() the account, a(path, in, length, listener) an
 * upload request, a(path, rev) a file's contents, a(path, fileLimit, hash, list, rev) metadata.
 */
public class b_2<S extends b.a.a.a.a_2> {

    private final S session;

    public b_2(S session) {
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        this.session = session;
    }

    /** The session. */
    public S c() {
        return session;
    }

    /** The linked account. */
    public a_2 a() throws b.a.a.b.a_2 {
        checkLinked();
        return new a_2(root().getName());
    }

    /**
     * A request to upload in to path (its folders are made as needed); the copy happens in the
     * request's a(). length and listener are not used.
     */
    public g a(String path, InputStream in, long length, ProgressListener listener) throws b.a.a.b.a_2 {
        checkLinked();
        String remotePath = normalize(path);
        if (remotePath.equals("/")) {
            throw new b.a.a.b.g(400, "Cannot upload to the root folder", null);
        }
        return new g(remotePath, fileFor(remotePath), in);
    }

    /** The contents of the file at path; rev is ignored (no older revisions are kept). */
    public d_2 a(String path, String rev) throws b.a.a.b.a_2 {
        checkLinked();
        String remotePath = normalize(path);
        File file = fileFor(remotePath);
        if (!file.isFile()) {
            throw notFound(remotePath);
        }
        try {
            return new d_2(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new b.a.a.b.c_2(e);
        }
    }

    /**
     * The entry at path; with list true, a folder's entry holds its children. fileLimit, hash and
     * rev are ignored.
     */
    public e_2 a(String path, int fileLimit, String hash, boolean list, String rev) throws b.a.a.b.a_2 {
        checkLinked();
        String remotePath = normalize(path);
        File file = fileFor(remotePath);
        if (!file.exists()) {
            throw notFound(remotePath);
        }
        e_2 entry = new e_2(remotePath);
        if (list && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new b.a.a.b.c_2(new IOException("Cannot list " + file));
            }
            entry.o = new ArrayList<e_2>();
            for (File child : children) {
                String prefix = remotePath.equals("/") ? "" : remotePath;
                entry.o.add(new e_2(prefix + "/" + child.getName()));
            }
        }
        return entry;
    }

    private void checkLinked() throws b.a.a.b.h {
        if (!session.b()) {
            throw new b.a.a.b.h();
        }
    }

    private static b.a.a.b.g notFound(String remotePath) {
        return new b.a.a.b.g(404, "Path '" + remotePath + "' not found", null);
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
    private static String normalize(String path) throws b.a.a.b.g {
        StringBuilder result = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.length() == 0) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new b.a.a.b.g(400, "Invalid path '" + path + "'", null);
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
    public static class a_2 {
        /** The display name. */
        public final String b_4;

        a_2(String displayName) {
            this.b_4 = displayName;
        }
    }

    /**
     * An upload request; a() copies the stream into the file.
     */
    public static class g {
        private final String remotePath;
        private final File target;
        private final InputStream in;

        g(String remotePath, File target, InputStream in) {
            this.remotePath = remotePath;
            this.target = target;
            this.in = in;
        }

        /** Copies the stream into the file (replacing it) and returns its entry. */
        public e_2 a() throws b.a.a.b.a_2 {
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
                throw new b.a.a.b.c_2(e);
            }
            return new e_2(remotePath);
        }
    }

    /**
     * A file's contents.
     */
    public static class d_2 extends FilterInputStream {
        d_2(InputStream in) {
            super(in);
        }
    }

    /**
     * An entry: h its path, o its children (listed folders only, else null), a() its name.
     */
    public static class e_2 {
        /** The path, e.g. "/custom_icons/icon.png". */
        public String h;
        /** The children of a listed folder, else null. */
        public List<e_2> o;

        e_2(String path) {
            this.h = path;
        }

        /** The last part of the path ("" for the root). */
        public String a() {
            return h.substring(h.lastIndexOf('/') + 1);
        }
    }
}
