package androidx.camera.camera2.interop;

import androidx.annotation.NonNull;

import com.fenvinia.util.Action;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.search.SearchFragment;

/**
 * The app's callbacks on two captured values, one kind each.
 */
public final class e_2 implements OnRefreshListener {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public e_2(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        switch (kind) {
            case 5: {
                // Pulling the not-found page searches again: discovery restarts and the page shows
                // searching; the pull ends after 2 s.
                SearchFragment fragment = (SearchFragment) owner;
                Action.broadcast(fragment.context, "discover.service");
                SearchFragment.updateState(fragment);
                ((SmartRefreshLayout) arg).finishRefresh(2000);
                break;
            }
            default:
                break;
        }
    }
}
