/*
 * Receives UpdatePresenter outcomes: update details, or an error code and message.
 */
package app.view.contract;

import com.ixnetia.cs.ncd.beans.UpdateInfo;

public interface UpdateView extends BaseView {
    void onUpdateError(int rtnCode, String rtnMsg);

    void onUpdateInfo(int rtnCode, UpdateInfo info);
}
