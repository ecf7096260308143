/*
 * A MediaController that also makes the activity's topBar visible each time it is shown, so both
 * appear together.
 */
package app.dlna2;

import android.view.View;
import android.widget.MediaController;

import com.solnero.app.ui.dlna.VideoViewActivity;

public final class VideoMediaController extends MediaController {
    public final VideoViewActivity activity;

    /**
     * The second argument only serves as the Context for the base controller.
     */
    public VideoMediaController(VideoViewActivity activity, VideoViewActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void show() {
        super.show();
        activity.topBar.setVisibility(View.VISIBLE);
    }
}
