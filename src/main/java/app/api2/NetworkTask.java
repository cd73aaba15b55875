package app.api2;

import android.app.Activity;
import android.content.Context;

import app.util.DebugLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络结果返处理类父类
 *
 *
 */
public abstract class NetworkTask {

    /**
     * 日志标签(log tag)
     */
    protected final String logTag = this.getClass().getName();

    /**
     * 设备号
     */
    protected String deviceId;


    /**
     * 上下文
     */
    protected Context context;

    /**
     * activity
     */
    protected Activity activity;

    /**
     * http client
     */
    private AsyncHttpClient httpClient;


    /**
     * Constructor
     *
     * @param activity
     */
    public NetworkTask(Activity activity) {
        // The activity also serves as the context, so both fields hold the same object for the
        // task's lifetime.
        this.activity = activity;
        this.context = activity;
        // Each task owns its own client, so the settings below apply only to this
        // instance.
        httpClient = new AsyncHttpClient();
        httpClient.setMaxConnections(5);
        httpClient.setMaxRetriesAndTimeout(0, 10000);
    }

    /**
     * Execute the task
     *
     * @param params optional parameters
     */
    public void start(Object... params) {
        // deviceId is set only here, before run builds the request, so calling run directly
        // instead of start leaves the "vd" value null.
        deviceId = "000000000000000";
        run(params);
    }

    /**
     * Execute the task
     *
     * @param params optional parameters
     */
    public abstract void run(Object... params);

    /**
     * get method
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void get(String url, Map<String, String> params, Object responseHandler) {
        // A null params map sends nothing and never touches the handler, so no start or finish
        // callbacks fire.
        if (params != null) {
            RequestParams requestParams = new RequestParams();
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // 获取key
                String key = (String) entry.getKey();
                // 获取value
                String val = (String) entry.getValue();
                requestParams.put(key, val);
            }

            // Only the URL is logged, not the parameters, so the token stays out of the log.
            DebugLog.logInfo(logTag, "GET " + url);
            // responseHandler must be a ResponseHandlerInterface at runtime; the cast throws otherwise.
            httpClient.get(url, requestParams, (ResponseHandlerInterface) responseHandler);
        }
    }


    /**
     * post method
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void post(String url, Map<String, String> params, Object responseHandler) {
        // As in get, a null params map sends no request and no callbacks fire.
        if (params != null) {
            RequestParams requestParams = new RequestParams();
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // 获取key
                String key = (String) entry.getKey();
                // 获取value
                String val = (String) entry.getValue();
                requestParams.put(key, val);
            }

            DebugLog.logInfo(logTag, "POST " + url);

            httpClient.post(url, requestParams, (ResponseHandlerInterface) responseHandler);
        }
    }
}
