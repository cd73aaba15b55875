/*
 * Records the server version as skipped when the user picks "later", so HomePageRequest stays
 * silent until a different version is reported.
 */
package app.api2;

import android.content.DialogInterface;

import app.util.AppPrefs;

class UpdateLaterListener implements DialogInterface.OnClickListener {

    final UpdateCheck updateCheck ;

    UpdateLaterListener(UpdateCheck updateCheck) {
        this.updateCheck =  updateCheck ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //记录稍后再说的版本号  再下次启动时判断版本号进行弹框或者不弹框
        AppPrefs.setUpdateSkipVersion(updateCheck.outer.context, updateCheck.version);
    }
}
