/*
 * Shows the file-casting tab: three buttons that start a file pick and a network panel showing
 * Wi-Fi info. onAttach stores the context, onCreate creates the panel holder and registers a
 * receiver for Wi-Fi connect and loss, onCreateView binds the panel views and the buttons, and
 * onResume refreshes the Wi-Fi info. The receiver is removed in onDestroy.
 */
package com.solnero.app.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bluberry.screengo.R;

import app.search.EmptyClickListener;
import app.search.FilePickClickListener;

import app.ui.FragmentHandler;

import app.dlna.AppBroadcastReceiver;

public class FileFragment extends Fragment {
    public Context hostContext;

    //network
    public FragmentHandler networkPanel;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy; the 2 selects
     * this receiver's mode for FileFragment.
     */
    public final AppBroadcastReceiver mReceiver = new AppBroadcastReceiver(2, FileFragment.this);

    @Override
    public final void onAttach(@NonNull Context context) {
        Log.d("FileFragment", "onAttach()  ");
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so its view fields can be bound there.
        networkPanel = new FragmentHandler(this, 5);

        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.conn.ok");
        filter.addAction("wifi.lost");
        // Only the two Wi-Fi actions reach mReceiver.
        LocalBroadcastManager.getInstance(hostContext)
                .registerReceiver(mReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        Log.d("FileFragment", "onDestroy() called");
        LocalBroadcastManager.getInstance(hostContext)
                .unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FileFragment", "onCreateView()   ");

        View root = inflater.inflate(R.layout.app_home_file_fragment, container, false);

        // These must be bound before onResume calls refreshWifiInfo.
        networkPanel.queue = (ImageView) root.findViewById(R.id.iv_pro);
        networkPanel.ssidView = (TextView) root.findViewById(R.id.tvNetwork);
        networkPanel.statusView = (TextView) root.findViewById(R.id.tvIP);
        ((ImageView) networkPanel.queue).setOnClickListener(new EmptyClickListener());

        // The integer picks the file kind per button: 0 video, 1 photo, 2 office documents.
        root.findViewById(R.id.video_btn).setOnClickListener(new FilePickClickListener(this, 0));
        root.findViewById(R.id.photo_btn).setOnClickListener(new FilePickClickListener(this,1));
        root.findViewById(R.id.office_btn).setOnClickListener(new FilePickClickListener(this,2));

        return root;
    }

    @Override
    public final void onResume() {
        Log.d("FileFragment", "onResume() ");
        super.onResume();
        // Refreshes the network panel each time the tab resumes, after onCreateView has bound its
        // views.
        networkPanel.refreshWifiInfo();
    }
}
