/*
 * Wraps a non-null File as a DataSource. fromFile returns null for a null file instead of building
 * one, and openStream opens a new FileInputStream on each call. size reports the file length, and
 * equality and hashing go by the File, so two sources over equal File objects compare equal.
 */
package app.file;

import com.facebook.common.internal.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileDataSource implements DataSource {
    private final File file;

    private FileDataSource(File f) {
        this.file =  Preconditions.checkNotNull(f);
    }

    public static FileDataSource fromFile(File f) {
        return (f != null ? new FileDataSource(f) : null);
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(Object t) {
        if (t == null || !(t instanceof FileDataSource))
            return false;
        FileDataSource other = (FileDataSource)t;
        return this.file.equals(other.file);
    }

    @Override
    public int hashCode() {
        return this.file.hashCode();
    }

    @Override
    public long size() {
        // File.length returns 0 for a missing file as well as an empty one, so size cannot tell
        // the two apart.
        return file.length();
    }
}
