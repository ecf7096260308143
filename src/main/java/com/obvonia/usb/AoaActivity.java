/*
 * Drives casting to a USB accessory from a button screen. On creation it starts the display and
 * raw-stream services, registers a local broadcast receiver and a message-bus handler, and then
 * starts the accessory manager. Each button first checks the accessory connection, then sends a
 * request through AoaCommands and greys itself out for three seconds. Replies come back as bus
 * messages that the inner handler turns into the screen-capture prompt, the camera screen, the
 * sensor screen or a toast. A USB detach stops both services and broadcasts the stop action, which
 * closes the screen.
 */
package com.obvonia.usb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.service.AoaDisplayService;
import com.fenvinia.service.AoaRawStreamService;
import com.fenvinia.tv.activity.PlayExActivity;
import com.obvonia.usb.receiver.UsbDetachedReceiver;
import com.bluberry.screengo.R;
import com.solnero.app.ui.activity.SensorAoaActivity;

import accessory.AccessoryManager;
import accessory.UsbMonitor;

import broadcast.LocalBroadcasts;

import logging.AppLog;

import message.AoaCommands;
import message.MessageBus;
import message.MessageHandler;

import ui.WindowSetup;

import java.util.Objects;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class AoaActivity extends AppCompatActivity {

    private TextView tipsText;

    private Button castButton;
    private Button cameraButton;
    private Button sensorButton;


    /**
     * Only the stopped action finishes the activity; the started action it is also registered for
     * has no case and is just logged. An intent without an action makes requireNonNull throw.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AoaActivity", "onReceive() called with:  intent = [" + intent + "]");
            switch (Objects.requireNonNull(intent.getAction())) {
                case "aoa.cast.stopped":
                    finish();
                    break;
            }
        }
    };

    /**
     * Kept in a field so onDestroy unregisters the same instance that was registered.
     */
    private MessageHandler messageHandler = null;
    /**
     * Created during field initialization on the UI thread, so the delayed button re-enable runs
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * Left empty so the back key does not close this screen; it closes itself through finish()
     * when the stop broadcast arrives.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowSetup.apply(this);

        setContentView(R.layout.app_activity_aoa);

        tipsText = findViewById(R.id.tips);

        castButton = findViewById(R.id.btn_cast);
        cameraButton = findViewById(R.id.btn_camera);
        sensorButton = findViewById(R.id.btn_sensor);

        castButton.setOnClickListener(AoaActivity.this::onCastClicked);
        cameraButton.setOnClickListener(AoaActivity.this::onCameraClicked);
        sensorButton.setOnClickListener(AoaActivity.this::onSensorClicked);
        AoaDisplayService.Companion.start(getApplicationContext());
        AoaRawStreamService.Companion.start(getApplicationContext());

        // The receiver and the bus handler are registered before the accessory manager starts, so
        // broadcasts and messages produced once it is running already have listeners.
        registerReceivers();
        MessageBus.register(messageHandler = new AoaActivity.CastMessageHandler());
        AccessoryManager.getInstance().init(this);
        AccessoryManager.getInstance().start();
        // On detach, the display service stops, then the stop broadcast goes out (which
        // stopReceiver turns into finish()), and then the raw-stream service stops.
        UsbMonitor.getInstance().setListener(new UsbDetachedReceiver.UsbListener() {
            @Override
            public void usbDetached() {
                Log.d("AoaActivity", "usbDetached() called");
                AoaDisplayService.Companion.stop(getApplicationContext());


                LocalBroadcasts.send(getApplicationContext(), "aoa.cast.stopped");
                AoaRawStreamService.Companion.stop(getApplicationContext());
            }

            @Override
            public void usbAttached() {
                Log.d("AoaActivity", "usbAttached() called");
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d("AoaActivity", "onDestroy() called");
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        MessageBus.unregister(messageHandler);
    }

    /**
     * Does not start capture itself. It sends the request and the started broadcast, and the
     * capture prompt only appears later, when message 9998 arrives and calls startCast.
     */
    private void onCastClicked(View view) {
        if (AccessoryManager.getInstance().isConnected()) {
            disableButtonTemporarily(castButton);
            AoaCommands.getInstance().requestCast();
            LocalBroadcasts.send(this, "aoa.cast.started");
        } else {
            Toast.makeText(this, "没有找到眼镜", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, the reply is expected as message 9995, which opens the camera; message 9994
     * shows the failure toast.
     */
    private void onCameraClicked(View view) {
        if (AccessoryManager.getInstance().isConnected()) {
            disableButtonTemporarily(cameraButton);
            AoaCommands.getInstance().requestCamera();
        } else {
            Toast.makeText(this, "没有找到眼镜", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message 9990 later opens SensorAoaActivity, and message 9989 shows the failure toast.
     */
    private void onSensorClicked(View view) {
        if (AccessoryManager.getInstance().isConnected()) {
            disableButtonTemporarily(sensorButton);
            AoaCommands.getInstance().requestSensor();
        } else {
            Toast.makeText(this, "没有找到眼镜", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If casting is already running, this only shows a toast. Otherwise, once the display service
     * exists, it asks the user for screen capture with request code 1, and the answer arrives in
     * onActivityResult.
     */
    private void startCast() {
        Log.d("AoaActivity", "doStartCast() ");
        AoaDisplayService displayService = AoaDisplayService.Companion.getInstance();
        if (displayService != null && displayService.isCasting()) {
            Toast.makeText(this, "正在投屏...", Toast.LENGTH_LONG).show();
        } else if (displayService != null) {
            startActivityForResult(displayService.getCaptureIntent(), 1);
        }
    }

    /**
     * Acts only on request code 1 with RESULT_OK. If the user declines, nothing is sent, no
     * projection starts and the tips text stays unchanged. On success, the ready notice goes out
     * before projection starts, and the projection step is skipped if the service instance is
     * gone.
     */
    private void handleRecordScreenRequest(int requestCode, int resultCode, Intent data) {
        Log.d("AoaActivity", "handleRecordScreenRequest() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                AoaCommands.getInstance().notifyCastReady();
                AoaDisplayService displayService = AoaDisplayService.Companion.getInstance();
                if (displayService != null) {
                    displayService.startProjection(resultCode, data);
                }
                tipsText.setText(R.string.aoa_stop);
            }
        }
    }

    /**
     * Clearing the colour filter removes the grey tint added by disableButtonTemporarily.
     */
    private static void enableButton(Button button) {
        button.setClickable(true);
        button.getBackground().setColorFilter(null);
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("aoa.cast.started");
        intentFilter.addAction("aoa.cast.stopped");
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, intentFilter);
    }

    /**
     * While disabled, clicks are ignored, which stops duplicate requests. For example, a click at
     * 0 ms tints the button light grey by multiplying its background, and the posted runnable
     * restores it at 3000 ms.
     */
    private void disableButtonTemporarily(Button button) {
        button.setClickable(false);
        button.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        handler.postDelayed(() -> enableButton(button), 3000L);
    }

    private void openCamera() {
        Toast.makeText(this, "正在连接摄像头...", Toast.LENGTH_LONG).show();
        PlayExActivity.launch(getApplicationContext(), "camera");
    }

    /**
     * Only the screen-capture request (code 1) is routed on; any other result is just passed to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AoaActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            handleRecordScreenRequest(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * Message 9998 opens the capture prompt, 9987 shows the button row, and the other cases open
     * screens or show toasts. 1004 and 1002 are subscribed but have no case, so they are only
     * logged.
     */
    private class CastMessageHandler extends MessageHandler {
        @Override
        public void subscribeMessages() {
            subscribe(1004);
            subscribe(1002);
            subscribe(9998);
            subscribe(9995);
            subscribe(9994);
            subscribe(9990);
            subscribe(9989);
            subscribe(9992);
            subscribe(9987);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AppLog.log("AoaActivity", "handleMessage get msg: " + message.what);

            switch (message.what) {
                case 9998:
                    startCast();
                    break;
                case 9987:
                    // The button row is shown only once this message arrives.
                    tipsText.setText("连接已建立");
                    findViewById(R.id.btns).setVisibility(View.VISIBLE);
                    break;
                case 9992:
                    // Only the display service is stopped here; the raw-stream service keeps
                    // running and the activity stays open.
                    AoaDisplayService.Companion.stop(getApplicationContext());
                    Toast.makeText(AoaActivity.this, "停止投屏", Toast.LENGTH_LONG).show();
                    break;
                case 9989:
                    Toast.makeText(AoaActivity.this, "获取传感器失败...", Toast.LENGTH_LONG).show();
                    break;
                case 9995:
                    openCamera();
                    break;
                case 9990:
                    startActivity(new Intent(AoaActivity.this, SensorAoaActivity.class));
                    break;
                case 9994:
                    Toast.makeText(AoaActivity.this, "开启摄像头失败...", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
