/*
 * Builds the personal tab: a login area, a head image and rows for settings, FAQ, privacy and
 * Bluetooth, each wired to a SettingsClickListener whose integer picks the action. A login-state
 * receiver is registered in onResume and removed in onPause, so it only receives while the tab is
 * resumed. requiresPermissionStorage asks for storage read access with request code 110; the
 * annotation makes EasyPermissions call it again once that request is granted.
 */
package com.solnero.app.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bluberry.screengo.R;

import app.search.ActionLogReceiver;
import app.search.EmptyClickListener;
import app.search.SettingsClickListener;

import pub.devrel.easypermissions.AfterPermissionGranted;

import common.ActionNames;

public class MyFragment extends Fragment {
    public Context mCtx;
    /**
     * Registered in onResume and unregistered in onPause, so each resume must be paired with a
     * pause.
     */
    public final ActionLogReceiver loginStateReceiver = new ActionLogReceiver();
    /**
     * Shared by the login row, head image and login text, all with index 4.
     */
    public final SettingsClickListener itemClickListener = new SettingsClickListener(this, 4);

    public ImageView mivHead;
    public TextView tv_register_login;

    @Override
    public final void onAttach(@NonNull Context context) {
        Log.d("MyFragment", "onAttach()  ");
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_home_my_fragment_layout, container, false);

        ImageView pro = root.findViewById(R.id.iv_pro);
        pro.setOnClickListener(new EmptyClickListener());

        mivHead = root.findViewById(R.id.head_img);
        tv_register_login = root.findViewById(R.id.login_register_t_id);
        TextView view = root.findViewById(R.id.tvVipLevel);
        TextView txt_accservice = root.findViewById(R.id.txt_accservice);
        RelativeLayout llLogin = root.findViewById(R.id.llLogin);
        llLogin.setOnClickListener(itemClickListener);
        mivHead.setOnClickListener(itemClickListener);
        tv_register_login.setOnClickListener(itemClickListener);
        RelativeLayout llSetting = root.findViewById(R.id.setting_layout_id);
        // Indices 0 to 3 give settings, FAQ, privacy and Bluetooth their own actions.
        llSetting.setOnClickListener(new SettingsClickListener(this, 0));
        RelativeLayout llFaq = root.findViewById(R.id.rl_faqs);
        llFaq.setOnClickListener(new SettingsClickListener(this, 1));
        RelativeLayout llPrivacy = root.findViewById(R.id.rl_privacy);
        llPrivacy.setOnClickListener(new SettingsClickListener(this, 2));
        RelativeLayout llBT = root.findViewById(R.id.rl_bluetooth);
        llBT.setOnClickListener(new SettingsClickListener(this, 3));

        return root;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes the registration done in onResume.
        LocalBroadcastManager.getInstance(mCtx).unregisterReceiver(loginStateReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        LocalBroadcastManager.getInstance(mCtx)
                .registerReceiver(loginStateReceiver, filter);
    }

    /**
     * The 110 must match the request code passed below so that EasyPermissions calls this method
     * again after the grant.
     */
    @AfterPermissionGranted(110)
    public void requiresPermissionStorage() {
        String[] sPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // Returns at once when read access is already held; otherwise the request shows the
        // perm_tips text as the rationale.
        if (ActionNames.hasPermissions(getContext(), sPermission))
            return;
        ActionNames.requestPermissions(this, getString(R.string.perm_tips), 110, sPermission);
    }
}
