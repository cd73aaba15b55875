package http2;

/**
 * One HTTP/2 header field of a header block.
 */
public class Header2 {
}
