package com.solnero.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bluberry.screengo.R;

import common.ActionNames;
import app.ui2.BaseActivity;
import app.ui2.MultiClickListener;

/**
 * One tutorial page: shows the layout that launch was given. Where the page holds the website
 * link, its copy button copies it.
 */
public class TutorDetailTvActivity extends BaseActivity {

    public static void launch(Context context, int layout) {
        context.startActivity(new Intent(context, TutorDetailTvActivity.class).putExtra("layout", layout));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionNames.setupWindow(this);
        setContentView(getIntent().getIntExtra("layout", 0));
        View copy = findViewById(R.id.tv_copy);
        if (copy != null) {
            copy.setOnClickListener(new MultiClickListener(0, this));
        }
    }
}
