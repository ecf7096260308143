/*
 * Tutorial menu screen that inflates a list of rows, gives each row and the "more" text an indexed
 * TutorialClickListener, and sets up a toolbar whose up arrow closes the screen. Each tutorN
 * method opens one topic by passing a different layout resource to TutorDetailTvActivity.launch.
 */
package com.solnero.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluberry.screengo.R;

import common.ActionNames;
import app.ui2.BaseActivity;
import app.ui2.TutorialClickListener;

public class TutorialActivity extends BaseActivity {

    /**
     * Named after their view ids l1, l2, ll1, ll2, lll1, lll2 and lll3; these fields are assigned
     * in onCreate and are null before it runs.
     */
    public RelativeLayout layoutL1;
    public RelativeLayout layoutL2;
    public RelativeLayout layoutLl1;
    public RelativeLayout layoutLl2;
    public RelativeLayout layoutLll1;
    public RelativeLayout layoutLll2;
    public RelativeLayout layoutLll3;
    public TextView moreText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionNames.setupActivity(this);
        setContentView(R.layout.tutorial_activity_layout);
        moreText = findViewById(R.id.tv_more);
        layoutLl1 = findViewById(R.id.ll1);
        layoutLl2 = findViewById(R.id.ll2);
        layoutL1 = findViewById(R.id.l1);
        layoutL2 = findViewById(R.id.l2);
        layoutLll1 = findViewById(R.id.lll1);
        layoutLll2 = findViewById(R.id.lll2);
        layoutLll3 = findViewById(R.id.lll3);
        // Indices run from 0 for tv_more, then 1 to 7 for l1, l2, ll1, ll2, lll1, lll2 and lll3 in
        // that order. Changing an index changes what the listener for that view receives.
        moreText.setOnClickListener(new TutorialClickListener(this, 0));
        layoutL1.setOnClickListener(new TutorialClickListener(this, 1));
        layoutL2.setOnClickListener(new TutorialClickListener(this, 2));
        layoutLl1.setOnClickListener(new TutorialClickListener(this, 3));
        layoutLl2.setOnClickListener(new TutorialClickListener(this, 4));
        layoutLll1.setOnClickListener(new TutorialClickListener(this, 5));
        layoutLll2.setOnClickListener(new TutorialClickListener(this, 6));
        layoutLll3.setOnClickListener(new TutorialClickListener(this, 7));
        // The toolbar is installed before getSupportActionBar is used, or that call would return
        // null.
        setSupportActionBar(findViewById(R.id.tb_scan_id));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * tutor1 to tutor6 differ only in the layout passed: pc, tv, android cast, ios cast, no sound
     * and not found.
     */
    public void tutor1(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_inst_pc);
    }

    public void tutor2(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_inst_tv);
    }

    public void tutor3(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_android_cast);
    }

    public void tutor4(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_ioscast);
    }

    public void tutor5(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_no_sound);
    }

    public void tutor6(View view) {
        TutorDetailTvActivity.launch(this, R.layout.tutor_not_found);
    }

    public void faq(View view) {
    }

    public void more(View view) {
    }
}
