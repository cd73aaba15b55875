/*
 * Submits a feedback form through FeedbackSubmit, with four entry points that differ in the type
 * and subtype codes they send and in which contact fields they set. Each entry point first copies
 * its arguments into fields. With image paths, it starts an upload that gets this object as its
 * callback; showList then stores the returned list and posts a message, and the handler submits
 * the form from the stored fields with the list as JSON. Without images the form is submitted at
 * once. onStart opens a progress dialog and onFinish closes it; onSuccess calls exit() on the
 * activity and shows a toast.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixtania.founqforum.ui.BaseActivity;

import app.api2.FeedbackSubmit;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import java.util.ArrayList;

public class FeedbackSender implements ForumViewCallback {

    private FeedbackSubmit api;
    /**
     * Form values live in fields so the handler can submit them after the upload. They persist
     * across calls, so an entry point that doesn't set a field sends whatever an earlier call left
     * there.
     */
    private String subject;
    private String typeCode;
    private String subtypeCode;
    private String description;
    /**
     * Set only by submitReplyWithImages; every other entry point sends whatever it holds, which is
     * null on a fresh instance.
     */
    private String gameName;
    private String qq;
    private String phone;
    private String email;
    private String extra;
    private Activity activity;
    /**
     * Created in onStart and cancelled in onFinish, so onFinish relies on onStart having run
     * first.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by showList and read by the handler when it builds the delayed submit.
     */
    private ArrayList<String> images;
    private final String tag = FeedbackSender.class.getName();

    public FeedbackSender(Activity activity){
        this.activity = activity;
        api = new FeedbackSubmit(activity,this);
    }

    private void uploadImages(ArrayList<String> paths){
        // This object is passed as the upload's callback, so the result arrives in showList.
        new ImageUploadCallback(activity).upload(paths, this);
    }

    /**
     * Type "2", subtype "2". cardNo is also stored in extra so the handler path sends the same
     * value the direct path passes.
     */
    public void submitReply(String qq,String phone,String email,String subject,String desc,ArrayList<String> imagePaths,String cardNo){
        this.typeCode = "2";
        this.subtypeCode = "2";
        this.qq = qq;
        this.phone = phone;
        this.email = email;
        this.subject = subject;
        this.description = desc;
        this.extra = cardNo;
        // A null or empty list skips the upload and sends null as the image argument.
        if(imagePaths != null && imagePaths.size()>0)
            uploadImages(imagePaths);
        else
            api.start(typeCode, subtypeCode, subject, desc, null, cardNo, this.gameName, qq, phone, email);
    }
    /**
     * Created during construction, so it is bound to the Looper of the thread that built this
     * object, and the delayed submit runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // images are uploaded, now submit the feedback
            if(msg.what == 65670)
            {
                // handleMessage gets no form data, so every value comes from the fields. The image
                // list is sent as JSON array text; for example, two paths become ["a","b"].
                api.start(typeCode,subtypeCode,subject,description,JSON.toJSONString(images),extra,gameName,qq,phone,email);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSuccess(int statusCode, String result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
       ((BaseActivity)activity).exit();
        Toast.makeText(activity, "反馈成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        progressDialog.cancel();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        progressDialog = UiUtils.showProgressDialog(activity,"正在提交","请稍后...");
    }

    /**
     * Type "1", subtype "5". Only subject and description are set, so qq, phone, email, extra and
     * gameName carry values from an earlier call, or null.
     */
    public void submitComplaint(String subject, String desc, ArrayList<String> imagePaths) {
        this.typeCode = "1";
        this.subtypeCode = "5";
        this.subject = subject;
        this.description = desc;
        if(imagePaths != null && imagePaths.size()>0)
            uploadImages(imagePaths);
        else
            api.start(typeCode, subtypeCode, subject, desc, null, extra, gameName, qq, phone, email);
    }

    /**
     * Type "1", subtype "4", with the same field handling as submitComplaint.
     */
    public void submitReport(String subject, String description, ArrayList<String> imagePaths) {
        this.typeCode = "1";
        this.subtypeCode = "4";
        this.subject = subject;
        this.description = description;
        if(imagePaths != null && imagePaths.size()>0)
            uploadImages(imagePaths);
        else
            api.start(typeCode, subtypeCode, subject, description, null, extra, gameName, qq, phone, email);
    }

    /**
     * Type "2", subtype "3", with no image path. The codes are passed as literals and also stored,
     * so the fields match what was sent.
     */
    public void submitReplyText(String qq,String phone,String email,String subject,String description,String cardNo){
        this.typeCode = "2";
        this.subtypeCode = "3";
        this.qq = qq;
        this.phone = phone;
        this.email = email;
        this.subject = subject;
        this.description = description;
        this.extra = cardNo;
        api.start("2", "3", subject, description, null, cardNo, gameName, qq, phone, email);
    }

    /**
     * Type "2", subtype "1". This is the only entry point that sets gameName.
     */
    public void submitReplyWithImages(String qq,String phone,String email,String subject,String description,String gameName,ArrayList<String> imagePaths,String cardNo){
        this.typeCode = "2";
        this.subtypeCode = "1";
        this.qq = qq;
        this.phone = phone;
        this.email = email;
        this.subject = subject;
        this.description = description;
        this.gameName = gameName;
        this.extra = cardNo;
        if(imagePaths != null && imagePaths.size()>0)
            uploadImages(imagePaths);
        else
            api.start(typeCode, subtypeCode, subject, description, null, cardNo, gameName, qq, phone, email);
    }
    /**
     * Left empty because the progress dialog is driven by onStart and onFinish.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showError(int code,String msg) {

    }

    /**
     * Receives the upload result and hands off to the handler instead of submitting directly.
     */
    @Override
    public void showList(int pageIndex, ArrayList<String> result) {
        this.images = result;
        // This code must equal the one handleMessage checks, or the form is never submitted.
        handler.sendEmptyMessage(65670);
    }
}
