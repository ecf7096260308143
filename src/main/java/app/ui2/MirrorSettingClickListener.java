/*
 * Forwards a click to one MirrorSettingActivity handler, chosen by the index fixed at
 * construction. Index 0 calls changeVideoEncoding, 1 setFps60, 2 changeAudioEncoding and 3
 * systemSound; any other index calls setEncoder. Each instance serves one action.
 */
package app.ui2;

import android.view.View;

import com.solnero.app.ui.activity.MirrorSettingActivity;

public final
class MirrorSettingClickListener implements View.OnClickListener {
    public final MirrorSettingActivity activity;

    public MirrorSettingClickListener(MirrorSettingActivity act, final int index){
        this.index = index;
        activity = act;
    }

    @Override
    public void onClick(View v) {
        MirrorSettingActivity act = activity;
        switch (index){
            case 0:
                act.changeVideoEncoding(v);
                break;
            case 1:
                act.setFps60(v);
                break;
            case 2:
                act.changeAudioEncoding(v);
                break;
            case 3:
                act.systemSound(v);
                break;
            // Every index outside 0 to 3, negative ones included, ends here.
            default:
                act.setEncoder(v);
                break;
        }
    }

    public final int index;
}
