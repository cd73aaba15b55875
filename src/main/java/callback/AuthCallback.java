package callback;

/**
 * 登录 SDK 的结果回调
 *
 * @param <T> 成功时返回的对象类型
 */
public interface AuthCallback<T> {
    void onSuccess(T result);

    void onError(Exception exception);
}
