package http;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * The response handler of every task: the body arrives as text (the JSON envelope), on the
 * thread that sent the request.
 */
public abstract class JsonResponseHandler extends TextHttpResponseHandler {
}
