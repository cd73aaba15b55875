/*
 * Shows the agreement dialog and passes the user's choice to a listener, which must close the
 * dialog itself because agree and disagree only call back. The URL and the listener are plain
 * fields, read when the views are built and when a view is clicked. The link opens the agreement
 * in WebActivity, named by class string.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtania.founqforum.R;

import app.text.StringUtil;

/**
 * Asks the user to agree to the privacy agreement (shown once the home page has loaded). The
 * agreement itself opens in the in-app web view; the buttons only report the choice.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private String agreementUrl;
    private PrivacyDialogListener listener;

    public PrivacyDialog(Context context) {
        super(context);
        // The back key and outside touches do nothing, so the dialog goes away only when code
        // closes it.
        setCancelable(false);
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        TextView link = (TextView) findViewById(R.id.tv_privacy_link);
        // The URL must be set before the dialog is first shown: onCreate reads it once, so a later
        // setAgreementUrl leaves the link's visibility as it was.
        link.setVisibility(StringUtil.isEmpty(agreementUrl) ? View.GONE : View.VISIBLE);
        link.setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_privacy_link) {
            Intent intent = new Intent();
            intent.setClassName(getContext(), "com.ixtania.founqforum.ui.WebActivity");
            intent.putExtra("webview_url", agreementUrl);
            getContext().startActivity(intent);
        } else if (listener == null) {
            dismiss();
        } else if (view.getId() == R.id.btn_agree) {
            listener.onAgree(this);
        } else {
            listener.onDisagree(this);
        }
    }

    public interface PrivacyDialogListener {
        void onAgree(PrivacyDialog dialog);

        void onDisagree(PrivacyDialog dialog);
    }
}
