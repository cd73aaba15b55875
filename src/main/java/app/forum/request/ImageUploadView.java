/*
 * Callback for a request yielding an ArrayList of strings, with added loading, error and message
 * hooks.
 */
package app.forum.request;

import java.util.ArrayList;

public interface ImageUploadView extends RequestCallback<ArrayList<String>> {
	void showLoading();
	void hideLoading();
	void showError(int code, String err);
	void showMessage(int code, String msg);
}
