/*
 * Each execute queues one job on a pool shared by all tasks. The job calls send, parses the
 * returned text into the given type with fastjson, and posts onResponse or onFailure through a
 * main-looper handler. An exception from a null request, from sending or from parsing becomes
 * onFailure.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程中发送请求，把 JSON 应答解析为 type 的对象，并在主线程回调 listener
 *
 * @param <T> 应答类型
 */
public class RequestTask<T> {
    /**
     * A cached pool reuses idle threads and makes new ones when all are busy, so one task never
     * waits for another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Class<T> type;
    private final ResponseListener<T> listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestTask(Class<T> type, ResponseListener<T> listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * 发送请求，request 为空时回调 onFailure
     *
     * @param request 请求
     */
    public void execute(final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request == null) {
                        throw new IllegalArgumentException("request is null");
                    }
                    final T result = JSON.parseObject(request.send(), type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(ex);
                        }
                    });
                }
            }
        });
    }
}
