/*
 * Hosts the casting home screen: a three-tab pager for the connection methods, a USB panel, a
 * network panel, a "now casting" panel and two bottom cast buttons. The lifecycle order matters:
 * onAttach stores the context, onCreate builds the empty panel holders and registers a local
 * broadcast receiver, onViewCreated binds the inflated views into those holders, and onResume
 * refreshes them from DisplayService, SinkMgr, Setting and the system ADB flag. The receiver stays
 * registered from onCreate until onDestroy, so it outlives any single view between those calls.
 */
package com.solnero.app.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import app.cast.ui2.CastOptionClickListener;
import app.ui2.MultiClickListener;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.DisplayService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.Action;
import com.bluberry.screengo.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.search.CastPagerAdapter;
import app.search.CastStateReceiver;
import app.search.CastTabListener;
import app.search.CastViews;
import app.search.EmptyClickListener;
import app.search.WebsiteCopyListener;

import app.ui.FragmentHandler;

public class CastFragment extends Fragment {
    /**
     * Used for the LocalBroadcastManager register and unregister calls and, through
     * usbPanel.fragment, for the content resolver that reads the ADB setting.
     */
    public Context hostContext;

    public LinearLayout rootLayout;

    public ViewPager2 pager;
    public TabLayout tabLayout;

    //USB
    public FragmentHandler usbPanel;
    //network
    public FragmentHandler networkPanel;

    //已开始投屏的界面
    public CastViews castingPanel;

    /**
     * Built with the fragment itself, and the same instance must be passed to both
     * registerReceiver in onCreate and unregisterReceiver in onDestroy.
     */
    public final CastStateReceiver mReceiver = new CastStateReceiver(this);

    /**
     * A single listener shared by the Wi-Fi and USB bottom buttons, so it receives whichever
     * button was clicked.
     */
    public final CastOptionClickListener mMainTabOptionListener = new CastOptionClickListener(1, this);

    public View castBackground;
    public Button wifiCastButton;
    public Button usbCastButton;

    @Override
    public final void onAttach(@NonNull Context context) {
        Log.d("CastFragment", "onAttach()  ");
        super.onAttach(context);
        // onAttach runs before onCreate, so hostContext is set before the receiver is registered with it.
        hostContext = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castingPanel = new CastViews(this);
        usbPanel = new FragmentHandler(this, 4);
        networkPanel = new FragmentHandler(this, 3);

        // Covers Wi-Fi connect and loss, local cast start and stop, the newbie guide, the three
        // tab-switch requests and a command port failure; any other action sent locally never
        // reaches mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.conn.ok");
        filter.addAction("wifi.lost");
        filter.addAction("local.cast.started");
        filter.addAction("local.cast.stopped");
        filter.addAction("show.newbie.guide");
        filter.addAction("go.search.tab");
        filter.addAction("go.scan.tab");
        filter.addAction("go.code.tab");
        filter.addAction("command.port.conn.fail");
        // hostContext is non-null here because onAttach has already run.
        LocalBroadcastManager.getInstance(hostContext)
                .registerReceiver(mReceiver, filter);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("CastFragment", "onCreateView()   ");
        return inflater.inflate(R.layout.app_cast_fragment_layout, container, false);
    }

    @Override
    public final void onDestroy() {
        Log.d("CastFragment", "onDestroy() ");
        // Must use the same context and receiver as the registration in onCreate.
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Refreshes every panel on each resume. With ADB_ENABLED nonzero the USB button is hidden
        // and the status text shown; with 0, which is also the default when the setting is absent,
        // the reverse.
        Log.d("CastFragment", "onResume() ");
        super.onResume();


        // The service instance may be null when nothing is casting, so the service and its
        // streamer are both checked before started is read.
        DisplayService dService = DisplayService.Companion.getINSTANCE();
        if (dService != null && dService.streamer != null && dService.streamer.started) {
            castingPanel.container.setVisibility(View.VISIBLE);
            // The title is filled only when SinkMgr has a current sink; the cast_to string is
            // formatted with that sink's name, and the subtitle is hidden.
            if (castingPanel.container.getVisibility() == View.VISIBLE && SinkMgr.get().getCurrent() != null) {
                castingPanel.title.setText(castingPanel.castFragment.getString(R.string.cast_to, SinkMgr.get().getCurrent().getName()));
                castingPanel.subtitle.setVisibility(View.GONE);
                // The switch is checked only when the audio encode source is MIC; any other source
                // leaves it unchecked.
                castingPanel.toggle.setChecked(Setting.getInstance().getEncodeAudio() == Setting.EncodeAudio.MIC);
            }
        }

        //显示USB打开状态
        int adbEnabled = Settings.Secure.getInt(((CastFragment) usbPanel.fragment).hostContext.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0);
        ((Button) usbPanel.ssidView).setVisibility(adbEnabled != 0 ? View.GONE : View.VISIBLE);
        ((TextView) usbPanel.statusView).setVisibility(adbEnabled == 0 ? View.GONE : View.VISIBLE);

        // Works because onViewCreated has already bound networkPanel's views before the first
        // onResume.
        networkPanel.refreshWifiInfo();

        // Asks other local receivers to refresh the sink state each time the screen resumes.
        Action.broadcast(hostContext, "update.sink");
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Index order is the tab order: search, scan, code. The same array feeds both the explicit
        // tabs and the mediator.
        int iTitleId[] = {
                R.string.search_conn, R.string.scan_conn, R.string.code_conn
        };
        rootLayout = view.findViewById(R.id.ll_cast_root);

        pager = view.findViewById(R.id.pager);
        CastPagerAdapter pagerAdapter = new CastPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(iTitleId[0]));
        tabLayout.addTab(tabLayout.newTab().setText(iTitleId[1]));
        tabLayout.addTab(tabLayout.newTab().setText(iTitleId[2]));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        //关联PagerAdapter，相当于给选项卡加上标题
        new TabLayoutMediator(tabLayout, pager, new androidx.camera.camera2.internal.compat.workaround.TargetCallbacks(8, iTitleId))
                .attach();
        // Added after the mediator is attached, so tab selections from then on also reach
        // CastTabListener.
        tabLayout.addOnTabSelectedListener(new CastTabListener(this));

        //USB
        usbPanel.queue = (LinearLayout) view.findViewById(R.id.ll_usb_cast);
        // onResume casts ssidView to Button and statusView to TextView, so these layout ids must
        // keep those view types.
        usbPanel.ssidView = (Button) view.findViewById(R.id.f2_close_b1);
        usbPanel.statusView = (TextView) view.findViewById(R.id.f2_yikaiqi_t1);
        ((ImageView) view.findViewById(R.id.iv_copy)).setOnClickListener(new WebsiteCopyListener(usbPanel, 0));
        ((Button) usbPanel.ssidView).setOnClickListener(new WebsiteCopyListener(usbPanel, 1));
        ((TextView) usbPanel.statusView).setOnClickListener(new WebsiteCopyListener(usbPanel, 2));
        ((LinearLayout) usbPanel.queue).setVisibility(View.GONE);

        //casting view
        castingPanel.container = (LinearLayout) view.findViewById(R.id.home_casting_layout);
        castingPanel.subtitle = (TextView) view.findViewById(R.id.tv_time_down);
        castingPanel.title = (TextView) view.findViewById(R.id.textView8);
        ((Button) view.findViewById(R.id.btn_ktpro)).setOnClickListener(new EmptyClickListener());
        // The mic switch is checked or unchecked in onResume from the audio encode setting.
        castingPanel.toggle = (Switch) view.findViewById(R.id.sw_mic);
        castingPanel.toggle.setOnClickListener(new EmptyClickListener());
        ((Button) view.findViewById(R.id.button_int_the_scaran_id)).setOnClickListener(new MultiClickListener(1, castingPanel));

        //network
        networkPanel.queue = (ImageView) view.findViewById(R.id.iv_pro);
        // These two views are what refreshWifiInfo updates in onResume.
        networkPanel.ssidView = (TextView) view.findViewById(R.id.tvNetwork);
        networkPanel.statusView = (TextView) view.findViewById(R.id.tvIP);
        ((ImageView) networkPanel.queue).setOnClickListener(new EmptyClickListener());

        //bottom 按钮
        castBackground = view.findViewById(R.id.fl_cast_bg);
        wifiCastButton = view.findViewById(R.id.btn_wifi_cast);
        usbCastButton = view.findViewById(R.id.btn_usb_cast);
        // Both buttons share mMainTabOptionListener.
        wifiCastButton.setOnClickListener(mMainTabOptionListener);
        usbCastButton.setOnClickListener(mMainTabOptionListener);
    }
}
