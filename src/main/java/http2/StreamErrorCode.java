package http2;

/**
 * HTTP/2 error code, as the frame callbacks pass it.
 */
public enum StreamErrorCode {
}
