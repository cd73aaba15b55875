/*
 * Cancelled-authorization error; LoginManager passes it on wrapped in LoginCancelException.
 */
package callback;

/**
 * 用户取消了授权
 */
public class CancelledException extends Exception {
    public CancelledException() {
        super("cancelled");
    }
}
