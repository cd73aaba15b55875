package app.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that can be read as a stream of known size.
 */
public interface DataSource {

    InputStream openStream() throws IOException;

    long size();
}
