package callback;

/**
 * The outcome of a login check: logged in now, nothing to do (already logged in, or no network),
 * or the login failed or expired.
 */
public interface LoginCheckListener {

    void onSuccess();

    void onCancel();

    void onExpired();
}
