/*
 * Screen that looks for sinks and switches between three panels: searching, nothing found and the
 * device list. onAttach stores the context, onViewCreated binds the views, adapter, click
 * listeners and two pull-to-refresh layouts, and onResume registers a local broadcast receiver and
 * broadcasts UPDATE_SINK, which onPause undoes by unregistering. updateState picks a state from
 * the size of the SinkMgr list, and updateUi shows the matching panel, starting MainService where
 * needed and, on first run, a privacy-policy dialog.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.MainService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.Action;
import com.bluberry.screengo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.cast.ui.SinkAdapter;
import app.cast.ui2.DialogCancelClickListener;
import app.cast.ui2.LinkClickListener;
import app.cast.ui2.PrivacyPolicyLinks;
import app.cast.ui2.SelectionItemClickListener;
import app.dlna.AppBroadcastReceiver;
import app.dlna2.RefreshBufferListener;
import bridge.CallbackHolder;
import refresh.RefreshHeaderView;
import state.StateMapper;

public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";

    /**
     * Raw state codes accepted by updateUi and stateString; updateUi branches on StateMapper.map
     * of these codes, not on the codes directly.
     */
    private static final int STATE_SEARCHING = 1;

    private static final int STATE_NOT_FOUND = 2;

    private static final int STATE_LISTING = 3;


    /**
     * Set in onAttach and read by view setup, receiver registration and updateUi, so none of them
     * may run before attach.
     */
    public Context context;
    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not
     * delivered to it.
     */
    public final AppBroadcastReceiver receiver = new AppBroadcastReceiver(3, this);
    public ListView deviceList;

    public SinkAdapter deviceAdapter;

    /**
     * The panel fields are assigned in onViewCreated; updateUi dereferences them, so it must run
     * after the view exists.
     */
    public LinearLayout notFoundLayout;
    public RelativeLayout searchingLayout;

    public LinearLayout deviceListLayout;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach()  ");
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()   ");
        return inflater.inflate(R.layout.app_home_wifi_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.deviceList = view.findViewById(R.id.id_myList);
        this.deviceListLayout = view.findViewById(R.id.home_device_list);
        this.deviceAdapter = new SinkAdapter(context);

        this.deviceList.setAdapter(deviceAdapter);

        this.deviceList.setOnItemClickListener(new SelectionItemClickListener(2, this));

        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        RefreshHeaderView header = new RefreshHeaderView(context);
        // init() runs before the header is handed to the layout; load-more is switched off,
        // leaving only pull-down refresh.
        header.init();
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new RefreshBufferListener());

        this.notFoundLayout = view.findViewById(R.id.layout_not_found_dev);
        this.searchingLayout = view.findViewById(R.id.rl_searching);

        // A View can have only one parent, so this second refresh layout gets its own header
        // instance.
        SmartRefreshLayout refreshLayout2 = view.findViewById(R.id.refresh_layout);
        RefreshHeaderView header2= new RefreshHeaderView(context);
        header2.init();
        refreshLayout2.setRefreshHeader(header2);
        refreshLayout2.setEnableLoadMore(false);
        refreshLayout2.setOnRefreshListener(new androidx.camera.camera2.interop.OwnerArgCallbacks(this,refreshLayout2,5));

        TextView wifiGuide2 = view.findViewById(R.id.cast_guide2);
        wifiGuide2.setOnClickListener(new NavClickListener(this, 1));


        TextView notFoundTV = view.findViewById(R.id.tv_not_found_dev);
        TextView tvGoScan = view.findViewById(R.id.tv_go_scan);

        // 横屏处理
        View testImg = view.findViewById(R.id.home_the_change_test_img);
        // Any orientation other than portrait, including undefined, hides the test image.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            testImg.setVisibility(View.GONE);
        }

        tvGoScan.setOnClickListener(new NavClickListener(this, 2));

        TextView tvGoCode = view.findViewById(R.id.tv_go_code);
        tvGoCode.setOnClickListener(new NavClickListener(this, 3));

        TextView tvCourse = view.findViewById(R.id.tv_course);
        tvCourse.setOnClickListener(new NavClickListener(this, 0));
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action.WIFI_CONNECTED);
        filter.addAction(Action.WIFI_LOST);
        filter.addAction(Action.UPDATE_SINK);
        filter.addAction(Action.LOCAL_CAST_STOPPED);
        filter.addAction(Action.LOCAL_CAST_STARTED);
        // 改变播放码的时候会收到这个广播
        filter.addAction(Action.CAST_CODE_CHANGED);

        // Registering before the broadcast below lets this fragment's own receiver get the
        // UPDATE_SINK it sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // 每次打开Fragment，就手动触发一次自动检测
        Action.broadcast(context, Action.UPDATE_SINK);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() ");
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() ");
        super.onDestroy();
    }

    // #################### Utils ####################

    public final void updateUi(int state) {

        // state must be one of the STATE_ constants. stateString throws NullPointerException for any
        // other value, before any layout changes.
        Log.d(TAG, "doUpdateUI()  with: st = [" + stateString(state) + "]");

        // The flag is cleared before the dialog is built, so marking first run as done does not
        // wait on the user tapping OK.
        if (Setting.getInstance().isFirstRun()) {
            Setting.getInstance().setFirstRun(false);
            // 首次运行时显示隐私政策对话框
            Context context = this.context;
            PrivacyPolicyLinks links = new PrivacyPolicyLinks();
            links.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.app_priv_policy_dialog, null);
            CallbackHolder viewDialog = new CallbackHolder(context, view);
            // The dialog may be null; it is then not shown, but the click listeners are still
            // attached to the inflated view.
            Dialog dialog = (Dialog) viewDialog.dialog;
            if (dialog != null) {
                dialog.show();
            }
            view.findViewById(R.id.bt_ok).setOnClickListener(new DialogCancelClickListener(viewDialog, 0));
            ((TextView) view.findViewById(R.id.privacy_policy)).setOnClickListener(new LinkClickListener(links, 0));
            view.findViewById(R.id.iv_copy).setOnClickListener(new LinkClickListener(links, 1));
        }

        // Branches on the value StateMapper.map returns for state, not on the STATE_ code; results
        // other than 0, 1 or 2 leave every panel as it is.
        switch (StateMapper.map(state)) {
            case 0:
                // 搜索中
                // 启动服务
                MainService.intentToStart(context.getApplicationContext());

                // Shows only the searching panel, then posts a task 10000 ms later on a new
                // Handler(), which binds to the calling thread's Looper, so this must run on a
                // Looper thread such as the main thread; each entry here queues another task.
                this.searchingLayout.setVisibility(View.VISIBLE);
                this.deviceListLayout.setVisibility(View.GONE);
                this.notFoundLayout.setVisibility(View.GONE);


                // 延迟10秒执行
                new Handler().postDelayed(new androidx.camera.core.impl.ScheduledTasks(15, this), 10000L);


                break;
            case 1:
                // 未找到设备
                // 启动服务
                MainService.intentToStart(context.getApplicationContext());

                this.searchingLayout.setVisibility(View.GONE);
                this.deviceListLayout.setVisibility(View.GONE);
                this.notFoundLayout.setVisibility(View.VISIBLE);

                break;
            case 2:
                // 设备列表
                this.searchingLayout.setVisibility(View.GONE);
                this.deviceListLayout.setVisibility(View.VISIBLE);
                this.notFoundLayout.setVisibility(View.GONE);

                break;
            default:
        }
    }
    public static void updateState(SearchFragment fragment) {
        // An empty sink list means keep searching; this method only ever picks SEARCHING or
        // LISTING, never NOT_FOUND.
        if (SinkMgr.get().getSinkList().size() == 0) {
            fragment.updateUi(STATE_SEARCHING);
            return;
        }
        fragment.updateUi(STATE_LISTING);
    }
    private static String stateString(int state) {
        switch (state) {
            case STATE_SEARCHING:
                return "SEARCHING";
            case STATE_NOT_FOUND:
                return "NOT_FOUND";
            case STATE_LISTING:
                return "LISTING";
            default:
                // throw null raises a NullPointerException, so unknown codes fail here.
                throw null;
        }
    }
}
