/*
 * Uploads local image files to Alibaba Cloud OSS in two phases. run asks the app server for
 * temporary STS credentials with a signed POST. handleResponse stores the endpoint, bucket,
 * directory and keys in fields and signals readiness through showMessage. startUpload then builds
 * an OSSClient from those fields, and uploadFile sends the files one at a time, each success
 * starting the next, collecting public URLs in order and delivering the full list through
 * onSuccess. startUpload therefore depends on an earlier successful credential fetch on the same
 * instance.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.ImageUploadView;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ImageUploadTask extends NetworkTask {

    /**
     * One view receives both phases: showError and showMessage for the credential fetch, and
     * onStart, onSuccess, onFailure and onFinish for the uploads.
     */
    private ImageUploadView callback;
    private String endpoint;
    private String bucket;
    private String dir;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Built from bucket and endpoint in handleResponse; each uploaded object's URL is this prefix
     * followed by its object key.
     */
    private String urlPrefix;
    private OSS oss;
    /**
     * State of one upload run: paths are sent in list order, index points at the current path, and
     * uploadedUrls collects URLs in the same order. Each startUpload resets all three.
     */
    private ArrayList<String> paths;
    private ArrayList<String> uploadedUrls;
    private int index;
    private User user;

    public ImageUploadTask(Activity _context, ImageUploadView callback) {
        super(_context);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // The early exits call the view in the same order as a real request: hideLoading where
            // onStart would, then showError, then showLoading where onFinish would.
            callback.hideLoading();
            callback.showError(0, null);
            callback.showLoading();
            return ;
        }
        loadUser();
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.hideLoading();
            callback.showError(0, null);
            callback.showLoading();
            return ;
        }
        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());

        // Signs every entry put so far; sign itself is added afterwards and is not covered.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.userStsTokenUrl();
        post(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Unlike the other failure paths here, the raw response text goes to showError
                // along with code 0.
                callback.showError(0, responseString);

                
            }
            
            @Override
            public void onStart() {
                callback.hideLoading();
                super.onStart();
            }
            
            @Override
            public void onFinish() {
                callback.showLoading();
                super.onFinish();
            }
        });
    

    }
    
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }


    /**
     * Uses the same status and data envelope, but a success stores credentials in fields instead
     * of returning a value. showMessage with code 0 and null tells the view that startUpload can
     * now be called. Any parse or lookup error is reported as showError with code 0 and an empty
     * string.
     */
    public void handleResponse(String json) {
        // the body carries STS credentials, so it is not logged
        DebugLog.logTruncated(logTag, "服务器返回JSON：<omitted>");
        try {
            JSONObject response = JSON.parseObject(json);
            String status = response.getString("status");
            JSONObject data = response.getJSONObject("data");
            if (status.equals("fail")) {
                String msg = data.getString("error");
                int error = data.getIntValue("error_code");
                callback.showError(error, msg);
            } else {
                int expire = data.getIntValue("status");
                endpoint = data.getString("Endpoint");
                bucket = data.getString("Bucket");
                dir = data.getString("Dir");
                accessKeyId = data.getString("AccessKeyId");
                accessKeySecret = data.getString("AccessKeySecret");
                String expiration = data.getString("Expiration");
                securityToken = data.getString("SecurityToken");
                urlPrefix = "http://" + bucket + "." + StringUtil.replace(endpoint, "http://", "") + "/";
                callback.showMessage(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.showError(0, "");
        }
    }
    
    /**
     * paths must not be empty: an empty list throws IndexOutOfBoundsException at the first get,
     * before any callback. The credentials and endpoint come from the last successful
     * handleResponse; without one these fields are still null.
     */
    public void startUpload(ArrayList<String> paths) {
        this.paths = paths;
        index = 0;
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, securityToken);

        oss = new OSSClient(context.getApplicationContext(), 
                endpoint, credentialProvider);
        uploadedUrls = new ArrayList<String>();
        uploadFile(paths.get(0));
    }

    // uploads one image; each success starts the next until all paths are done
    public void uploadFile(String path) {
        // The object key is dir plus the file name after the last slash, so /sdcard/DCIM/a.jpg
        // with dir img becomes img/a.jpg. Two paths that share a file name map to the same key.
        String filename = path.substring(path.lastIndexOf("/") + 1);

        final String objectKey = dir + "/" + filename;
        
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, path);
        
        // Called once per file, so a batch of three images produces three onStart calls but only
        // one onFinish.
        callback.onStart();
        DebugLog.logInfo(logTag, "开始上传第" + (index + 1) + "张图片");

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                    long totalSize) {
                DebugLog.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: "
                        + totalSize);
            }
        });

        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                DebugLog.logInfo(logTag, "上传成功 " + urlPrefix + objectKey);
                // The next file starts only from this success callback, so files go strictly one
                // after another and index advances only after a success.
                uploadedUrls.add(urlPrefix + objectKey);
                index++;
                if (index < paths.size()) {
                    uploadFile(paths.get(index));
                } else {
                    callback.onSuccess(0, uploadedUrls);
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                    ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                    DebugLog.logError("RequestId", serviceException.getRequestId());
                    DebugLog.logError("HostId", serviceException.getHostId());
                    DebugLog.logError("RawMessage", serviceException.getRawMessage());
                }
                // A failure ends the batch: later paths are never tried, and URLs collected so far
                // are not passed to the view.
                callback.onFailure(0, null);
                callback.onFinish();

            }
        });

    }

}
