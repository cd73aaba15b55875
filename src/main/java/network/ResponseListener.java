package network;

/**
 * 请求结果监听器，在主线程回调
 *
 * @param <T> 应答解析后的类型
 */
public interface ResponseListener<T> {
    void onResponse(T result);

    void onFailure(Exception ex);
}
