/*
 * Acts both as a pull-to-refresh listener and as a video buffering listener, and does little work
 * in either role.
 */
package app.dlna2;

import android.util.Log;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.media.BufferingListener;
import app.media.VideoPlayer;

public final class RefreshBufferListener implements BufferingListener, OnRefreshListener {

    /**
     * The argument is ignored, so both constructors build the same stateless object.
     */
    public RefreshBufferListener(Object ignored) {
    }

    public RefreshBufferListener() {
    }

    /**
     * Closes the refresh indicator after a 2000 ms delay, marked as successful; no data is
     * reloaded here.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((SmartRefreshLayout) refreshLayout).finishRefresh(2000, true, Boolean.FALSE);
    }

    @Override
    public void onBufferingUpdate(VideoPlayer videoPlayer, int percent) {
        // Only logs the buffered percentage and changes no state.
        Log.d("VideoViewActivity", "onBufferingUpdate " + percent + "%");
    }
}
