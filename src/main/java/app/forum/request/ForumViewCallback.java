/*
 * Extends the string-typed RequestCallback with hooks for progress, errors, and a string list that
 * is tagged with a request id.
 */
package app.forum.request;

import java.util.ArrayList;

/**
 * 请求回调接口
 * 
 */
public interface ForumViewCallback extends RequestCallback<String>{
	void showProgress();
	void dismissProgress();
	void showError(int error,String errorMessage);
	void showList(int requestId, ArrayList<String> list);
	
}
