/*
 * Opens the update URL from UpdateInfo with an ACTION_VIEW intent when the user picks "update
 * now", using the home page request's context; this path stores no skip version, so the prompt can
 * appear again.
 */
package app.api2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixtania.founqforum.entity.UpdateInfo;

class UpdateNowListener implements DialogInterface.OnClickListener {

    final UpdateCheck updateCheck ;
    final UpdateInfo info ;

    UpdateNowListener(UpdateCheck updateCheck, UpdateInfo info) {
        this.updateCheck =  updateCheck ;
        this.info = info ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(info.getUrl());
        intent.setData(content_url);
        updateCheck.outer.context.startActivity(intent);
    }
}
