/*
 * Forwards a click to one TutorialActivity handler, chosen by the index fixed at construction.
 * Index 0 calls more, 1 to 6 call tutor1 to tutor6, and any other index calls faq. Each instance
 * serves one button, so the index must match the view it is attached to.
 */
package app.ui2;

import android.view.View;

import com.solnero.app.ui.activity.TutorialActivity;

public final
class TutorialClickListener implements View.OnClickListener {
    public final TutorialActivity activity;

    public TutorialClickListener(TutorialActivity act, final int index){
        this.index = index;
        activity = act;
    }

    @Override
    public void onClick(View v) {
        TutorialActivity act = activity;
        switch (index){
            case 0:
                act.more(v);
                break;
            case 1:
                act.tutor1(v);
                break;
            case 2:
                act.tutor2(v);
                break;
            case 3:
                act.tutor3(v);
                break;
            case 4:
                act.tutor4(v);
                break;
            case 5:
                act.tutor5(v);
                break;
            case 6:
                act.tutor6(v);
                break;
            // Indices below 0 or above 6 all open faq.
            default:
                act.faq(v);
                break;
        }
    }

    public final int index;
}
