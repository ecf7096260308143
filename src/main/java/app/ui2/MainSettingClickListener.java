/*
 * Forwards a click to one MainSettingActivity handler, chosen by the index fixed at construction.
 * Index 0 calls mirrorSetting, 1 updateCheck, 2 userProtocol and 3 privProtocol; any other index
 * calls accountDelete. Each instance serves one action.
 */
package app.ui2;

import android.view.View;

import com.solnero.app.ui.activity.MainSettingActivity;

public final
class MainSettingClickListener implements View.OnClickListener {
    public final MainSettingActivity activity;

    public MainSettingClickListener(MainSettingActivity act, final int index){
        this.index = index;
        activity = act;
    }

    @Override
    public void onClick(View v) {
        MainSettingActivity act = activity;
        switch (index){
            case 0:
                act.mirrorSetting(v);
                break;
            case 1:
                act.updateCheck(v);
                break;
            case 2:
                act.userProtocol(v);
                break;
            case 3:
                act.privProtocol(v);
                break;
            // Every index outside 0 to 3, negative ones included, ends here.
            default:
                act.accountDelete(v);
                break;
        }
    }

    public final int index;
}
