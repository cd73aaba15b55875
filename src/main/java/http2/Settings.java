package http2;

/**
 * HTTP/2 settings, as sent in a SETTINGS frame.
 */
public class Settings {
}
