/*
 * Declares the reading side of HTTP/2 framing. readConnectionPreface handles the preface, and
 * nextFrame reads and hands frames to a Handler2. Handler2 has one callback per frame kind: DATA,
 * HEADERS, RST_STREAM, SETTINGS, PING, GOAWAY, WINDOW_UPDATE, PUSH_PROMISE and PRIORITY, plus a
 * settings acknowledgement.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;

public interface FrameReader extends Closeable {
    void readConnectionPreface() throws IOException;

    boolean nextFrame(Handler2 handler) throws IOException;

    interface Handler2 {
        void data(boolean inFinished, int streamId, BufferedSource source, int length) throws IOException;

        void headers(boolean inFinished, boolean outFinished, int streamId, int associatedStreamId, List<Header2> headerBlock, StreamErrorCode errorCode);

        void rstStream(int streamId, StreamErrorCode errorCode);

        void settings(boolean clearPrevious, Settings settings);

        /**
         * The two ints together carry the 8-byte PING payload.
         */
        void ping(boolean ack, int payload1, int payload2);

        void ackSettings();

        void goAway(int lastGoodStreamId, StreamErrorCode errorCode, ByteString debugData);

        /**
         * A long holds the unsigned 31-bit window increment.
         */
        void windowUpdate(int streamId, long windowSizeIncrement);

        void pushPromise(int streamId, int promisedStreamId, List<Header2> requestHeaders);

        void priority(int streamId, int streamDependency, int weight, boolean exclusive);
    }
}
