/*
 * Error from the authorization service carrying the service's int code, returned by getCode.
 */
package callback;

/**
 * 授权服务返回的错误
 */
public class ServerErrorException extends Exception {
    private final int code;

    public ServerErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
