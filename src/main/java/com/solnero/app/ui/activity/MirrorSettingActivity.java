/*
 * Mirroring settings screen that reads the stored video bitrate, audio source, encoder and frame
 * rate from Setting, shows them in radio buttons and switches, and writes each user change
 * straight back to Setting. Every control and its surrounding row get a MirrorSettingClickListener
 * with a group index: 0 for bitrate, 1 for frame rate, 2 for audio source, 3 for system sound and
 * 4 for encoder. The handlers accept a tap on either the control or its row, set the control's
 * state themselves when the row was tapped, and then save that state.
 */
package com.solnero.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.impl.ScheduledTasks;

import com.fenvinia.settings.Setting;
import com.bluberry.screengo.R;

import common.ActionNames;
import app.ui2.BaseActivity;
import app.ui2.MirrorSettingClickListener;

public class MirrorSettingActivity extends BaseActivity {

    public static final int defaultMode = 0;

    /**
     * The bitrate radios are not in value order: rb1/l1 stores 5, rb2/l2 stores 10 and rb3/l3
     * stores 3, as changeVideoEncoding shows.
     */
    public RadioButton bitrate5Button;
    public RadioButton bitrate10Button;
    public RadioButton bitrate3Button;
    public RadioButton micOffButton;
    public RadioButton micButton;
    public RadioButton systemButton;
    public RelativeLayout systemSoundLayout;
    public SwitchCompat systemSoundSwitch;
    public RelativeLayout encoderLayout;
    public SwitchCompat encoderSwitch;
    public RelativeLayout micOffLayout;
    public RelativeLayout micLayout;
    public RelativeLayout systemLayout;
    public RelativeLayout bitrate5Layout;
    public RelativeLayout bitrate10Layout;
    public RelativeLayout bitrate3Layout;
    public RelativeLayout fps60Layout;
    public SwitchCompat fps60Switch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionNames.setupActivity(this);
        setContentView(R.layout.app_settting_activity_layout);
        Toolbar toolbar = findViewById(R.id.tb_scan_id);
        bitrate5Layout = findViewById(R.id.l1);
        bitrate5Button = findViewById(R.id.rb1);
        bitrate10Layout = findViewById(R.id.l2);
        bitrate10Button = findViewById(R.id.rb2);
        bitrate3Layout = findViewById(R.id.l3);
        bitrate3Button = findViewById(R.id.rb3);
        micOffLayout = findViewById(R.id.audiol1);
        micOffButton = findViewById(R.id.audio1);
        micLayout = findViewById(R.id.audiol2);
        micButton = findViewById(R.id.audio2);
        systemLayout = findViewById(R.id.audiol3);
        systemButton = findViewById(R.id.audio3);
        systemSoundLayout = findViewById(R.id.lSysSound);
        systemSoundSwitch = findViewById(R.id.swSysSound);
        encoderLayout = findViewById(R.id.lUse265);
        encoderSwitch = findViewById(R.id.swUse265);
        fps60Layout = findViewById(R.id.lFps60);
        fps60Switch = findViewById(R.id.swFps60);

        // All six bitrate views share group index 0, so they can be told apart only by view id,
        // which is what changeVideoEncoding switches on.
        bitrate5Button.setOnClickListener(new MirrorSettingClickListener(this, 0));
        bitrate5Layout.setOnClickListener(new MirrorSettingClickListener(this, 0));

        bitrate10Button.setOnClickListener(new MirrorSettingClickListener(this, 0));
        bitrate10Layout.setOnClickListener(new MirrorSettingClickListener(this, 0));

        bitrate3Button.setOnClickListener(new MirrorSettingClickListener(this, 0));
        bitrate3Layout.setOnClickListener(new MirrorSettingClickListener(this, 0));

        systemSoundLayout.setOnClickListener(new MirrorSettingClickListener(this, 3));
        systemSoundSwitch.setOnClickListener(new MirrorSettingClickListener(this, 3));

        encoderLayout.setOnClickListener(new MirrorSettingClickListener(this, 4));
        encoderSwitch.setOnClickListener(new MirrorSettingClickListener(this, 4));

        fps60Layout.setOnClickListener(new MirrorSettingClickListener(this, 1));
        fps60Switch.setOnClickListener(new MirrorSettingClickListener(this, 1));

        // Each of the six audio-source views gets its own new index-2 listener.
        View[] vs = {micOffButton, micOffLayout, micButton, micLayout, systemButton, systemLayout};

        for (int i = 0; i < vs.length; i++) {
            vs[i].setOnClickListener(new MirrorSettingClickListener(this, 2));
        }

        setSupportActionBar(findViewById(R.id.tb_scan_id));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Restoring goes through changeVideoEncoding, which also writes to Setting, so opening the
        // screen saves resolution S1920x1080. Example: a stored 10 passes bitrate10Button, whose
        // id rb2 checks that radio, unchecks the other two and saves 10 again. For 5 and any
        // unlisted value no radio is touched here, so they stay as inflated.
        int encodeBitrate = Setting.getInstance().getEncodeBitrate();
        switch (encodeBitrate) {
            case 3:
                changeVideoEncoding(bitrate3Button);
                break;
            case 5:
                break;
            case 10:
                changeVideoEncoding(bitrate10Button);
                break;
            default:
                break;
        }

        // Same pattern for audio: SYSTEM passes systemButton (id audio3) and MIC passes micButton
        // (audio2), and each call saves the same source again. OFF leaves the radios as inflated.
        switch (Setting.getInstance().getEncodeAudio()) {
            case SYSTEM:
                changeAudioEncoding(systemButton);
                break;
            case MIC:
                changeAudioEncoding(micButton);
                break;
            case OFF:
                break;
            default:
                break;
        }

        // Each switch is on only for an exact match. MIC and OFF both show system sound off, and
        // any frame rate other than 60 shows the 60 fps switch off.
        systemSoundSwitch.setChecked(Setting.getInstance().getEncodeAudio() == Setting.EncodeAudio.SYSTEM);
        encoderSwitch.setChecked(Setting.getInstance().getEncoder() == Setting.Encoder.H265);
        fps60Switch.setChecked(Setting.getInstance().getFrameRate() == 60);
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
     * Reached from the switch or from its row lUse265. A tap on the switch has already flipped it,
     * so only a row tap flips it here. Either way the saved encoder follows the switch: checked
     * means H265 and unchecked means H264.
     */
    public void setEncoder(View view) {
        if (view.getId() == R.id.lUse265) {
            encoderSwitch.setChecked(!encoderSwitch.isChecked());
        }
        Setting.getInstance().setEncoder(encoderSwitch.isChecked() ? Setting.Encoder.H265 :
            Setting.Encoder.H264);
        Toast.makeText(this, "变更编码器类别, " + "即将重启 App", Toast.LENGTH_LONG).show();
        // new Handler() binds to the calling thread's looper; the ScheduledTasks built from 6 and
        // this activity runs on it after 3000 ms.
        new Handler().postDelayed(new ScheduledTasks(6, this), 3000L);
    }

    public void setFps60(View view) {
        if (view.getId() == R.id.lFps60) {
            fps60Switch.setChecked(!fps60Switch.isChecked());
        }
        // Example: with the switch off, a row tap turns it on and saves 60; a second tap turns it
        // off and saves 25. The warning toast appears only when 60 fps is turned on.
        Setting.getInstance().setFrameRate(fps60Switch.isChecked() ? 60 : 25);
        if (fps60Switch.isChecked()) {
            Toast.makeText(this, "部分安卓设备不支持 60fps 编码", Toast.LENGTH_LONG).show();
        }
    }

    public void systemSound(View view) {
        if (view.getId() == R.id.lSysSound) {
            systemSoundSwitch.setChecked(!systemSoundSwitch.isChecked());
        }
        // Unchecking always saves OFF, so a MIC source chosen through the radios becomes OFF. This
        // method leaves the audio radios as they are, and changeAudioEncoding leaves this switch
        // as it is.
        Setting.getInstance().setEncodeAudio(systemSoundSwitch.isChecked() ?
                Setting.EncodeAudio.SYSTEM : Setting.EncodeAudio.OFF);
    }

    /**
     * Accepts either the radio or its row. Each case checks its own radio and unchecks the other
     * two, so exactly one bitrate shows as selected, then saves that bitrate; all three cases save
     * resolution S1920x1080. Any id outside the six listed changes nothing.
     */
    public void changeVideoEncoding(View view) {

        switch (view.getId()) {
            case R.id.rb1:
            case R.id.l1:
                bitrate5Button.setChecked(true);
                bitrate10Button.setChecked(false);
                bitrate3Button.setChecked(false);
                Setting.getInstance().setEncodeBitrate(5);
                Setting.getInstance().setEncodeResolution(Setting.EncodeResolution.S1920x1080);
                break;
            case R.id.rb2:
            case R.id.l2:
                bitrate10Button.setChecked(true);
                bitrate5Button.setChecked(false);
                bitrate3Button.setChecked(false);
                Setting.getInstance().setEncodeBitrate(10);
                Setting.getInstance().setEncodeResolution(Setting.EncodeResolution.S1920x1080);
                break;
            case R.id.rb3:
            case R.id.l3:
                bitrate3Button.setChecked(true);
                bitrate10Button.setChecked(false);
                bitrate5Button.setChecked(false);
                Setting.getInstance().setEncodeBitrate(3);
                Setting.getInstance().setEncodeResolution(Setting.EncodeResolution.S1920x1080);
                break;
        }
    }

    /**
     * Audio counterpart of changeVideoEncoding: audio1/audiol1 saves OFF, audio2/audiol2 saves MIC
     * and audio3/audiol3 saves SYSTEM. Each case checks one radio and clears the other two; any
     * other id returns without changes.
     */
    public void changeAudioEncoding(View view) {
        switch (view.getId()) {
            case R.id.audio1:
            case R.id.audiol1:
                micOffButton.setChecked(true);
                micButton.setChecked(false);
                systemButton.setChecked(false);
                Setting.getInstance().setEncodeAudio(Setting.EncodeAudio.OFF);
                break;
            case R.id.audio2:
            case R.id.audiol2:
                micButton.setChecked(true);
                micOffButton.setChecked(false);
                systemButton.setChecked(false);
                Setting.getInstance().setEncodeAudio(Setting.EncodeAudio.MIC);
                break;
            case R.id.audio3:
            case R.id.audiol3:
                systemButton.setChecked(true);
                micButton.setChecked(false);
                micOffButton.setChecked(false);
                Setting.getInstance().setEncodeAudio(Setting.EncodeAudio.SYSTEM);
                break;
            default:
                return;
        }
    }
}
