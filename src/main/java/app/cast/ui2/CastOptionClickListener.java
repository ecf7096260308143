package app.cast.ui2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.bluberry.screengo.R;
import com.solnero.app.ui.fragment.CastFragment;
import com.vincent.filepicker.activity.ImageBrowserActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.fourthline.cling.android.AndroidUpnpService;

import bridge.DialogBuilder;
import app.dlna.DlnaManager;
import app.dlna.DlnaManagerHolder;
import media.PickedFile;
import picker.PhotoPicker;
import picker.VideoPicker;
import util.IntentUtils;

/**
 * kind picks the action: 0 scan, 1 switch the cast tab, 2 toggle an image, 3 take a photo, any
 * other value record a video.
 */
public final class CastOptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CastOptionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 3: {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // An English locale keeps the timestamp digits ASCII under any device locale, e.g.
                // IMG_20240101_120000.jpg.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg");
                PhotoPicker photoPicker = (PhotoPicker) target;
                photoPicker.photoPath = file.getAbsolutePath();
                ContentValues contentValues = new ContentValues(1);
                // The store row is created before launch. Its URI is the capture output.
                contentValues.put("_data", photoPicker.photoPath);
                photoPicker.photoUri = photoPicker.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra("output", photoPicker.photoUri);
                if (IntentUtils.canHandle(photoPicker.context, intent)) {
                    ((Activity) photoPicker.context).startActivityForResult(intent, 257);
                    return;
                } else {
                    DialogBuilder.with(photoPicker.context).showMessage(photoPicker.context.getString(R.string.vw_no_photo_app));
                    return;
                }
            }

            case 2: {
                ImageBrowserActivity imageBrowserActivity = (ImageBrowserActivity) target;
                ArrayList<PickedFile> arrayList = imageBrowserActivity.i;
                // Deselecting is always allowed. Selecting is allowed only while e is below d;
                // otherwise the limit dialog shows.
                if (view.isSelected() || imageBrowserActivity.e < imageBrowserActivity.d) {
                    if (view.isSelected()) {
                        arrayList.get(imageBrowserActivity.g).selected = false;
                        imageBrowserActivity.e--;
                        view.setSelected(false);
                        // The selected flag, counter e and set k are changed together so they stay
                        // in step.
                        imageBrowserActivity.k.remove(arrayList.get(imageBrowserActivity.g));
                        return;
                    }
                    arrayList.get(imageBrowserActivity.g).selected = true;
                    imageBrowserActivity.e++;
                    view.setSelected(true);
                    imageBrowserActivity.k.add(arrayList.get(imageBrowserActivity.g));
                    return;
                }
                DialogBuilder.with(imageBrowserActivity).showSelectionLimit();
                return;
            }

            case 1: {
                CastFragment castFragment = (CastFragment) target;
                int firstColor = castFragment.getResources().getColor(R.color.bluetext);
                int secondColor = castFragment.getResources().getColor(R.color.white);
                float offset;
                int tempColor;
                if (view.getId() == R.id.btn_wifi_cast) {
                    tempColor = secondColor;
                    // 0 is VISIBLE and 8 GONE. A tap on the tab already active returns early, so
                    // the animation never replays.
                    if (((LinearLayout) castFragment.usbPanel.container).getVisibility() != 0) {
                        return;
                    }
                    ((LinearLayout) castFragment.usbPanel.container).setVisibility(8);
                    castFragment.wifiCastButton.setTypeface(Typeface.DEFAULT_BOLD);
                    castFragment.usbCastButton.setTypeface(Typeface.DEFAULT);
                    offset = 0.0F;
                    // Colours swap so the chosen tab always ends in bluetext and the other in
                    // white.
                    secondColor = firstColor;
                    firstColor = tempColor;
                } else {
                    if (((LinearLayout) castFragment.usbPanel.container).getVisibility() == 0) {
                        return;
                    }
                    ((LinearLayout) castFragment.usbPanel.container).setVisibility(0);
                    castFragment.wifiCastButton.setTypeface(Typeface.DEFAULT);
                    castFragment.usbCastButton.setTypeface(Typeface.DEFAULT_BOLD);
                    // Indicator offset in dp: 0 under the Wi-Fi tab, 90 under the USB tab.
                    offset = 90.0F;
                }
                View castBackground = castFragment.castBackground;
                Context hostContext = castFragment.hostContext;
                // dp to px
                try {
                    // Adding 0.5 before truncation rounds: 90 dp at density 2.0 gives 180.5, so
                    // 180 px. If reading density throws, the raw dp value is used.
                    offset = offset * hostContext.getResources().getDisplayMetrics().density + 0.5F;
                } catch (Exception e) {
                }
                float translation = (int) offset;
                // translationX is absolute, so 0 moves the indicator back to its start position.
                ObjectAnimator.ofFloat(castBackground, "translationX", new float[]{translation}).setDuration(300).start();
                ObjectAnimator a2 = ObjectAnimator.ofObject(castFragment.wifiCastButton, "textColor", new ArgbEvaluator(), firstColor, secondColor).setDuration(300);
                a2.start();
                ObjectAnimator a3 = ObjectAnimator.ofObject(castFragment.usbCastButton, "textColor", new ArgbEvaluator(), secondColor, firstColor).setDuration(300);
                a3.start();
                return;
            }

            case 0: {
                DeviceSelectionDialog deviceSelectionDialog = (DeviceSelectionDialog) target;
                // The scanning flag blocks overlapping searches. It is not cleared in this method.
                if (!deviceSelectionDialog.scanning) {
                    deviceSelectionDialog.scanning = true;
                    DlnaManager manager = DlnaManagerHolder.instance;
                    manager.ensureService();
                    AndroidUpnpService androidUpnpService = manager.upnpService;
                    if (androidUpnpService == null) {
                        throw new IllegalStateException("Invalid AndroidUpnpService");
                    }
                    // Listener goes on before search, so early replies are not missed.
                    androidUpnpService.getRegistry().addListener(manager.registryListener);
                    manager.upnpService.getControlPoint().search();
                    // Runs after 10 seconds on the looper of the clicking thread.
                    new Handler().postDelayed(new com.bumptech.glide.i_2(3, this), 10000);
                    return;
                }
                return;
            }

            default: {
                Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4");
                VideoPicker videoPicker = (VideoPicker) target;
                videoPicker.videoPath = file.getAbsolutePath();
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("_data", videoPicker.videoPath);
                intent.putExtra("output", videoPicker.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                // Quality extra 1 asks the camera app for high quality.
                intent.putExtra("android.intent.extra.videoQuality", 1);
                if (IntentUtils.canHandle(videoPicker.context, intent)) {
                    ((Activity) videoPicker.context).startActivityForResult(intent, 513);
                    return;
                } else {
                    DialogBuilder.with(videoPicker.context).showMessage(videoPicker.context.getString(R.string.vw_no_video_app));
                    return;
                }
            }
        }
    }
}
