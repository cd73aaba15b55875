/*
 * Receives a request's start, typed success result, failure code and reason, and finish.
 */
package app.forum.request;

public interface RequestCallback<T> {
    void onFinish();
    void onSuccess(int uid, T object, Object...others);
    void onFailure(int code, String reason);
    void onStart();
}
