/*
 * Settings menu screen that inflates its layout, gives each of five rows an indexed
 * MainSettingClickListener and sets up a toolbar with an up arrow. mirrorSetting opens
 * MirrorSettingActivity.
 */
package com.solnero.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bluberry.screengo.R;

import common.ActionNames;
import app.ui2.BaseActivity;
import app.ui2.MainSettingClickListener;

public class MainSettingActivity extends BaseActivity {

    public MainSettingActivity activity;
    public Toolbar toolbar;
    public TextView versionView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionNames.setupActivity(this);
        setContentView(R.layout.main_settting_activity_layout);
        activity = this;
        toolbar = findViewById(R.id.tb_scan_id);
        Button logoutbtn = findViewById(R.id.logout_btn);
        versionView = findViewById(R.id.version);
        // Rows l1, l2, ll1, ll2 and lll1 get indices 0 to 4 in that order, each in its own
        // listener instance.
        findViewById(R.id.l1).setOnClickListener(new MainSettingClickListener(this, 0));
        findViewById(R.id.l2).setOnClickListener(new MainSettingClickListener(this, 1));
        findViewById(R.id.ll1).setOnClickListener(new MainSettingClickListener(this, 2));
        findViewById(R.id.ll2).setOnClickListener(new MainSettingClickListener(this, 3));
        findViewById(R.id.lll1).setOnClickListener(new MainSettingClickListener(this, 4));
        // The toolbar must be installed before getSupportActionBar is used, or that call returns
        // null and the next line throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        versionView.setText("4.1.12");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; finishing returns to the activity
        // beneath.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void mirrorSetting(View view) {
        // Relies on the activity field, which is set only once onCreate has run.
        startActivity(new Intent(activity, MirrorSettingActivity.class));
    }

    public void updateCheck(View view) {
        Toast.makeText(this, R.string.update_check, Toast.LENGTH_SHORT).show();
    }

    public void userProtocol(View view) {
    }

    public void privProtocol(View view) {
    }

    public void accountDelete(View view) {
    }
}
