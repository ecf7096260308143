/*
 * Singleton holding the device name, cast code, play mode and encoder settings, stored in one
 * private SharedPreferences file. The constructor sets defaults and init reloads every field from
 * storage with the same defaults; enum values are stored by constant name and fall back to their
 * default when the stored name is unknown. Each setter updates its field and then calls commit,
 * which rewrites all fields and saves them asynchronously with apply. getName and getCastCode
 * create and save a value the first time they find none.
 */
package com.fenvinia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvinia.CastApp;

import java.util.HashSet;
import java.util.Set;

public class Setting {

    /**
     * Bitrate levels inside the 1–10 range that setEncodeBitrate accepts; BR_AUTO equals the
     * default level 5.
     */
    public static final int BR_FLUENT = 3;


    public static final int BR_AUTO = 5;
    public static final int BR_PICTURE = 10;

    private static final String TAG = "Setting";

    /**
     * Renaming this file or any key below leaves previously saved values unread, so init falls
     * back to defaults.
     */
    private static final String PREFERENCES_FILE = "blu_mirror_setting";

    private static final String KEY_NAME = "device_name";
    private static final String KEY_CAST_CODE = "cast_code";
    private static final String KEY_PLAY_MODE = "play_mode";
    private static final String KEY_ENABLE_BACKGROUND = "enable_background";
    private static final String KEY_ENCODE_BITRATE = "encode_bitrate";
    private static final String KEY_ENCODE_RESOLUTION = "encode_resolution";
    private static final String KEY_FRAME_RATE = "frame_rate";
    private static final String KEY_FRAME_INTERVAL = "frame_interval";
    private static final String KEY_ACCEPT_RECEIVER = "accept_receiver";
    private static final String KEY_ENCODE_AUDIO = "encode_audio";
    private static final String KEY_ENCODER = "encoder";
    /*
        Mark for first run.
     */
    private static final String KEY_FIRST_RUN = "first_run";


    private static final Setting instance = new Setting();
    /**
     * Null until init runs or addAcceptReceiver creates it; isAcceptReceiver treats null as an
     * empty set.
     */
    private Set<String> acceptReceiver;
    private EncodeAudio encodeAudio;
    private Encoder encoder;
    /**
     * A level from 1 to 10; setEncodeBitrate enforces the range, but init takes whatever value is
     * stored.
     */
    private int encodeBitrate;
    private EncodeResolution encodeResolution;
    private boolean enableBackground;
    private boolean firstRun;
    private int frameInterval;

    private int frameRate;
    /**
     * Null means no name yet; getName then builds and saves one.
     */
    private String name = null;
    private String castCode = null;
    private int playMode = 0;

    /**
     * These defaults mirror the fallbacks in init, so change both together; firstRun stays false
     * here until init reads it.
     */
    private Setting() {
        encodeBitrate = 5;
        encodeResolution = EncodeResolution.S1920x1080;
        frameRate = 30;
        frameInterval = 30;

        encodeAudio = EncodeAudio.SYSTEM;
        encoder = Encoder.H264;
    }

    public static Setting getInstance() {
        return instance;
    }

    public static void init(Context context) {
        Setting t = getInstance();
        SharedPreferences prefer = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        t.name = prefer.getString(KEY_NAME, null);
        t.castCode = prefer.getString(KEY_CAST_CODE, null);
        t.playMode = prefer.getInt(KEY_PLAY_MODE, 0);
        t.enableBackground = prefer.getBoolean(KEY_ENABLE_BACKGROUND, false);
        t.encodeBitrate = prefer.getInt(KEY_ENCODE_BITRATE, 5);
        t.frameRate = prefer.getInt(KEY_FRAME_RATE, 30);
        t.frameInterval = prefer.getInt(KEY_FRAME_INTERVAL, 30);
        // Copied into a new HashSet so that later adds change this object's set and not the
        // instance held by SharedPreferences.
        Set<String> stringSet = prefer.getStringSet(KEY_ACCEPT_RECEIVER, new HashSet<>());
        t.acceptReceiver = new HashSet<>(stringSet);
        try {
            // valueOf throws IllegalArgumentException for a stored name that no longer matches a
            // constant, for example after an enum constant is renamed, and the default is used
            // instead.
            t.encodeResolution = EncodeResolution.valueOf(prefer.getString(KEY_ENCODE_RESOLUTION, EncodeResolution.S1920x1080.name()));
        } catch (IllegalArgumentException ignored) {
            t.encodeResolution = EncodeResolution.S1920x1080;
        }
        try {
            t.encodeAudio = EncodeAudio.valueOf(prefer.getString(KEY_ENCODE_AUDIO, EncodeAudio.SYSTEM.name()));
        } catch (IllegalArgumentException ignored) {
            t.encodeAudio = EncodeAudio.SYSTEM;
        }
        try {
            t.encoder = Encoder.valueOf(prefer.getString(KEY_ENCODER, Encoder.H264.name()));
        } catch (IllegalArgumentException ignored) {
            t.encoder = Encoder.H264;
        }

        // A missing key means the app has not recorded a first run yet, so it defaults to true.
        t.firstRun = prefer.getBoolean(KEY_FIRST_RUN, true);

    }

    public void addAcceptReceiver(String receiver) {
        if (acceptReceiver == null) {
            acceptReceiver = new HashSet<>();
        }
        acceptReceiver.add(receiver);
        commit();
    }

    /**
     * Writes every field, not only the one just changed, so one setter call also saves any field
     * assigned earlier without commit. apply returns before the write reaches disk.
     */
    public void commit() {
        SharedPreferences prefer = CastApp.getAppContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefer.edit();
        edit.putString(KEY_NAME, this.name);
        edit.putString(KEY_CAST_CODE, this.castCode);
        edit.putInt(KEY_PLAY_MODE, this.playMode);
        edit.putBoolean(KEY_ENABLE_BACKGROUND, this.enableBackground);
        edit.putInt(KEY_ENCODE_BITRATE, this.encodeBitrate);
        edit.putInt(KEY_FRAME_RATE, this.frameRate);
        edit.putInt(KEY_FRAME_INTERVAL, this.frameInterval);
        edit.putStringSet(KEY_ACCEPT_RECEIVER, this.acceptReceiver);

        // Enum fields are written only when set, leaving the previous stored value in place when a
        // setter was given null.
        if (this.encodeResolution != null) {
            edit.putString(KEY_ENCODE_RESOLUTION, this.encodeResolution.name());
        }
        if (this.encodeAudio != null) {
            edit.putString(KEY_ENCODE_AUDIO, this.encodeAudio.name());
        }
        if (this.encoder != null) {
            edit.putString(KEY_ENCODER, this.encoder.name());
        }
        edit.putBoolean(KEY_FIRST_RUN, this.isFirstRun());
        Log.d(TAG, "commit() settings saved");
        edit.apply();
    }

    public Set<String> getAcceptReceiver() {
        return acceptReceiver;
    }

    /**
     * Math.random()*900000 lies in [0, 900000), so the result is always a six-digit code from
     * 100000 to 999999; for example 0.5 gives 450000 + 100000 = 550000. The code is saved, so
     * later calls return the same value.
     */
    public String getCastCode() {
        if (castCode == null) {
            int nextInt = (int)(Math.random()*900000) + 100000;
            setCastCode(String.valueOf(nextInt));
        }
        return castCode;
    }

    public EncodeAudio getEncodeAudio() {
        return encodeAudio;
    }

    public int getEncodeBitrate() {
        return encodeBitrate;
    }

    public EncodeResolution getEncodeResolution() {
        return encodeResolution;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Built once from the brand and Build.MODEL, such as a brand of "Xiaomi" mapped through
     * brandName, then saved so later runs reuse it.
     */
    public String getName() {
        if (name == null) {
            name = brandName() + " " + Build.MODEL;
            setName(name);
        }
        return name;
    }

    public int getPlayMode() {
        return playMode;
    }

    public boolean isAcceptReceiver(String sc) {
        if (acceptReceiver == null) {
            return false;
        }
        return acceptReceiver.contains(sc);
    }

    public boolean isEnableBackground() {
        return enableBackground;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setAcceptReceiver(Set<String> acceptReceiver) {
        this.acceptReceiver = acceptReceiver;
        commit();
    }

    public void setCastCode(@Nullable String castCode) {
        this.castCode = castCode;
        commit();
    }

    public void setEnableBackground(boolean enableBackground) {
        this.enableBackground = enableBackground;
        commit();
    }

    public void setEncodeAudio(EncodeAudio encodeAudio) {
        this.encodeAudio = encodeAudio;
        commit();
    }

    /**
     * Values outside 1–10 are replaced with 5; for example 0 and 11 both store 5.
     */
    public void setEncodeBitrate(int encodeBitrate) {
        if (encodeBitrate < 1 || encodeBitrate > 10) {
            encodeBitrate = 5;
        }
        this.encodeBitrate = encodeBitrate;
        commit();
    }

    public void setEncodeResolution(EncodeResolution encodeResolution) {
        this.encodeResolution = encodeResolution;
        commit();
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
        commit();
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
        commit();
    }

    /**
     * Unlike the bitrate, frame interval and frame rate are stored without any range check.
     */
    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
        commit();
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        commit();
    }

    public void setName(@Nullable String name) {
        this.name = name;
        commit();
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        commit();
    }

    /**
     * The brand is matched in lower case, so any capitalisation of a listed brand maps to its
     * localized name; unlisted brands are returned unchanged, in their original case.
     */
    private String brandName() {
        String brand = Build.BRAND;
        switch (brand.toLowerCase()){
            case "skyworth" : return "创维";
            case "smartisan" : return "锤子";
            case "coocaa" : return "酷开";
            case "huawei" : return "华为";
            case "realme" : return "真我";
            case "xiaomi" : return "小米";
            case "letv" : return "乐视";
            case "haier" : return "海尔";
            case "honor" : return "荣耀";
            case "konka" : return "康佳";
            case "meizu" : return "魅族";
            case "hisense" : return "海信";
            case "changhong" : return "长虹";
            case "samsung" : return "三星";
            default: return brand;
        }
    }

    /**
     * Constant names are what commit stores, so renaming a constant makes init fall back to the
     * default for users who saved the old name.
     */
    public enum EncodeAudio {OFF, SYSTEM, MIC}

    public enum Encoder {H264, H265}

    public enum EncodeResolution {S1280x720, S1920x1080, S3840x2160, SCREEN_SIZE}
}
