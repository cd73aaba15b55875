/*
 * Declares the writing side of HTTP/2 framing, matching FrameReader.Handler2 frame by frame. It
 * adds the connection preface, flush and a maxDataLength query.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okio.Buffer;

public interface FrameWriter extends Closeable {
    void connectionPreface();

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header2> headerBlock) throws IOException;

    int maxDataLength();

    void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

    void flush() throws IOException;

    void rstStream(int streamId, StreamErrorCode errorCode);

    void settings(Settings okHttpSettings) throws IOException;

    void ackSettings(Settings peerSettings);

    /**
     * payload1 and payload2 form the 8-byte PING payload.
     */
    void ping(boolean ack, int payload1, int payload2) throws IOException;

    /**
     * Debug data is a raw byte array here, while the reader side passes a ByteString.
     */
    void goAway(int lastGoodStreamId, StreamErrorCode errorCode, byte[] debugData);

    void windowUpdate(int streamId, long windowSizeIncrement);

    void pushPromise(int streamId, int promisedStreamId, List<Header2> requestHeaders) throws IOException;
}
