/*
 * Receives UpdateInfo from UpdateRequest and shows a cancelable confirm dialog with its change
 * log, wiring "update now" to UpdateNowListener and "later" to UpdateLaterListener; outer supplies
 * the context.
 */
package app.api2;

import com.ixtania.founqforum.entity.UpdateInfo;

import callback.SimpleCallback;
import app.util.UiUtils;

class UpdateCheck extends SimpleCallback {

    final HomePageRequest outer ;
    final String version ;

    UpdateCheck(HomePageRequest outer,final String version){
        this.outer =  outer ;
        this.version = version ;
    }

    @Override
    public void showData(Object... params) {
        final UpdateInfo info = (UpdateInfo) params[0];
        UiUtils.createConfirmDialog(outer.context,
                "更新提示",info.getChange_log(),
                "马上更新",new UpdateNowListener(this,info),
                "下次再说",new UpdateLaterListener(this)).setCancelable(true);
    }

    @Override
    public void hideLoading() {
    }
}
