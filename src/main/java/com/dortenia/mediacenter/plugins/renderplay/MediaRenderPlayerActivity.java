/*
 * Runs a media player activity that can act as a DLNA renderer: it builds a play list from the
 * launching intent, tracks the current index, item and transport state, and reports changes as
 * AVTransport broadcasts. Subclasses supply the actual player through the abstract onCommand hooks
 * and the position, duration and playing queries. They call back into onCallHandleURL,
 * onCallMediaPrepared, onCallMediaCompletion and onCallURLChanged as playback moves on. One
 * receiver takes control commands such as play, pause, seek, next, volume and finish and
 * dispatches them to those hooks, and a second closes this player when another asks it to stop.
 * Notices go out only while the activity is in renderer mode and not finishing.
 */
package com.dortenia.mediacenter.plugins.renderplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.common.util.ReflectionUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.core.util.M3uDecoder;
import com.dortenia.mediacenter.core.util.TimeUtils;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmr.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses provide the player, while this class owns the play list, the current index and item,
 * and the transport state. Handler work and both receivers' callbacks run on the main thread, so
 * these fields are read and written without locking.
 */
public abstract class MediaRenderPlayerActivity extends Activity
{
    /**
     * Action of the control broadcasts handled by RendererCommandBroadCast; the "command" extra
     * picks the operation, such as Play, Seek or Finish.
     */
    public static final String ACTION_COMMAND_CONTROL = "com.android.rockchip.mediashare.player.command";

    /**
     * Transport state strings; each is stored in mCurrentState and sent as the "mediastate" extra
     * of AVTransport broadcasts.
     */
    public static final String STATE_TRANS = "TRANSITIONING";

    public static final String STATE_PLAYING = "PLAYING";

    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    public static final String STATE_STOPPED = "STOPPED";

    /**
     * Action listened for by PlayerCommandBroadCast; with command "Finish" it closes this player
     * unless the KEY_MEDIA_TYPE extra matches this player's media type.
     */
    public static final String ACTION_COMMAND_FINISH = "com.dortenia.mediacenter.player.FINISH";

    /**
     * Tag put under CMDFROM on the STOP_ACTION broadcast sent from onCreate;
     * PlayerCommandBroadCast ignores STOP_ACTION carrying this tag, so players of this class do
     * not close each other through it.
     */
    public static final String CMDFROM_DLNA = "dlna";

    public static final String CMDFROM = "commandfrom";

    // 当前要播放的资源Uri
    private android.net.Uri mUri;

    protected static Log logger = LogFactory
            .getLog(MediaRenderPlayerActivity.class);

    // 通知其它播放器停止的广播
    public static final String STOP_ACTION = "com.dortenia.internal.appservicecommand.stop";

    /**
     * Extra key holding a MediaClassType; it is read once in onCreate into mMediaType and compared
     * against in the finish receiver.
     */
    public static final String KEY_MEDIA_TYPE = "MEDIA_TYPE";

    /**
     * Created with the activity, so it posts to the thread that constructs it. It carries the
     * deferred handleURL work and the repeating progress updater, and doStop removes everything
     * queued on it.
     */
    protected Handler mMainHandler = new Handler();

    /**
     * Zero-based index into mPlayList. Controllers see it one-based as "CurrentTrack", and it
     * survives recreation through the "mediaSelect" key.
     */
    private int mPlayIndex = 0;

    /**
     * Rebuilt from scratch by each handleURL call; navigation and TRACK_NR seeks only move within
     * it.
     */
    private List<MediaItem> mPlayList = new ArrayList<MediaItem>();

    private MediaItem mCurrentMedia;

    /**
     * Both sends AVTransport notices and receives control commands; it listens only between
     * onStart and onStop.
     */
    private RendererCommandBroadCast mCMDBroadCast;

    /**
     * Listens from onCreate until onDestroy, so a stop request can close the player even while it
     * is not visible.
     */
    private PlayerCommandBroadCast mFinishBroadCast;

    /**
     * Order when started as a renderer, otherwise the mode saved in preferences; decides what
     * onCallMediaCompletion does next.
     */
    private PlayMode mPlayMode;

    /**
     * Gates every notice sent through mCMDBroadCast. Code clears it before calling finish() so
     * that the finish does not report Stop to the controller.
     */
    private boolean isRenderPlayer = false;

    private MediaClassType mMediaType;

    // 用于时间戳校验
    private long mSystemTime = -1;

    /**
     * Last transport state set or reported. noticeStateChanged updates it only when it actually
     * sends, while the other notice paths set it regardless.
     */
    private String mCurrentState;

    /**
     * False from each new media until onCallMediaPrepared. While false, doStart sends no Play
     * notice and a REL_TIME seek is also remembered.
     */
    private boolean mIsPrepared = false;

    /**
     * Pending REL_TIME seek target, INVALID when there is none; applied and cleared in
     * onCallMediaPrepared.
     */
    private int mInitSeekPosition = INVALID;

    /**
     * Default value returned by getVolumeMode and passed to SysUtils.setVolume.
     */
    private static final int LOCAL_VOLUME = 1;

    /**
     * Extra key of the timestamp a Finish command carries; it is compared with this instance's
     * creation time.
     */
    public static final String KEY_SYS_TIME = "SYS_TIME";

    /**
     * Sentinel for no pending seek, a missing volume value and a missing timestamp.
     */
    public static final int INVALID = -1;

    private String getMediaCurrentRealTime()
    {
        // Used for every "realtime" extra that reports the current position.
        return TimeUtils.convertToRealTime(this.getMediaCurrentPosition());
    }

    private String getStringDuration()
    {
        return TimeUtils.convertToRealTime(this.getMediaDuration());
    }

    /**
     * 处理URL的通用逻辑
     * 
     */
    private void handleURL(final Intent intent)
    {
        // Builds the play list from the intent, trying in order the "mediaList" extra, the intent
        // data URI, then the shared MediaPlayListTempCache, and hands the chosen item's URI to
        // onHandleURLCompletion. The work is posted to the main handler, so it runs after the
        // caller returns, and doStop's removeCallbacksAndMessages drops it if it has not run yet.
        this.mMainHandler.post(new Thread()
        {
            @Override
            public void run()
            {
                // Cleared first so the list reflects only this intent; each failing branch below
                // closes the activity.
                MediaRenderPlayerActivity.this.mPlayList.clear();

                if (intent.hasExtra("mediaList"))
                {
                    ArrayList<MediaItem> pendingList = (ArrayList<MediaItem>) intent
                            .getSerializableExtra("mediaList");

                    if (CollectionUtils.isEmpty(pendingList))
                    {
                        MediaRenderPlayerActivity.this.finish();
                        MediaRenderPlayerActivity.this.showError();

                        return;
                    }

                    // An out-of-range selection falls back to the first item, so "mediaSelect" 5
                    // with three items starts at index 0.
                    MediaRenderPlayerActivity.this.mPlayIndex = intent
                            .getIntExtra("mediaSelect", 0);

                    if (MediaRenderPlayerActivity.this.mPlayIndex < 0
                            || MediaRenderPlayerActivity.this.mPlayIndex >= pendingList
                                    .size())
                    {
                        MediaRenderPlayerActivity.this.mPlayIndex = 0;
                    }

                    // 将等待列表内的媒体加入播放列表
                    MediaRenderPlayerActivity.this.mPlayList.addAll(pendingList);
                }
                else
                {
                    // With no list extra, the data URI is either an M3U playlist expanded entry by
                    // entry or a single media URL titled from "mediaTitle".
                    MediaRenderPlayerActivity.this.mUri = intent.getData();

                    // 单个URL
                    if (MediaRenderPlayerActivity.this.mUri != null)
                    {
                        String urlString = MediaRenderPlayerActivity.this.mUri
                                .toString();

                        if (M3uDecoder.isM3u(urlString))
                        {
                            // 列表
                            for (Uri entryUri : M3uDecoder.decodeM3u(urlString))
                            {
                                if (entryUri != null)
                                {
                                    MediaItem mediaItem = new MediaItem();
                                    // M3U entries get only a URL; no title is set for them.
                                    mediaItem.setResourceURL(entryUri
                                            .toString());
                                    MediaRenderPlayerActivity.this.mPlayList
                                            .add(mediaItem);
                                }
                            }
                        }
                        else
                        {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setResourceURL(urlString);

                            mediaItem
                                    .setTitle(intent.getStringExtra("mediaTitle"));
                            MediaRenderPlayerActivity.this.mPlayList
                                    .add(mediaItem);
                        }

                        // Both URL forms always start at the first entry.
                        MediaRenderPlayerActivity.this.mPlayIndex = 0;
                    }
                    else
                    {
                        // No data URI: fall back to a play list and index left in the shared
                        // cache.
                        MediaPlayListTempCache mediaPlaylistCache = MediaPlayListTempCache
                                .getInstance();

                        // 如果没有缓存的播放列表
                        if (!mediaPlaylistCache.hasPlayList())
                        {
                            MediaRenderPlayerActivity.this.finish();
                            MediaRenderPlayerActivity.this.showError();

                            return;
                        }

                        MediaRenderPlayerActivity.this.mPlayList
                                .addAll(mediaPlaylistCache.getPlayList());
                        MediaRenderPlayerActivity.this.mPlayIndex = mediaPlaylistCache
                                .getPlayIndex();

                        // Reset after copying, so the cached list is used by one intent only.
                        mediaPlaylistCache.reset();
                    }
                }

                // Reached when an M3U yields no usable entries or when any source left the list
                // empty.
                if (MediaRenderPlayerActivity.this.mPlayList.size() == 0)
                {
                    MediaRenderPlayerActivity.this.finish();
                    MediaRenderPlayerActivity.this.showError();

                    return;
                }

                MediaItem mediaItem = MediaRenderPlayerActivity.this.mPlayList
                        .get(MediaRenderPlayerActivity.this.mPlayIndex);
                String mediaUrl = mediaItem.getResourceURL();

                // An item without a URL closes the player without calling showError.
                if (mediaUrl == null)
                {
                    MediaRenderPlayerActivity.this.finish();
                    return;
                }

                // 如果url一样且正在播放则忽略新请求
                if (MediaRenderPlayerActivity.this.mCurrentMedia != null
                        && mediaUrl
                                .equals(MediaRenderPlayerActivity.this.mCurrentMedia
                                        .getResourceURL())
                        && MediaRenderPlayerActivity.this.isMediaPlaying())
                {
                    // A request for the item already playing is dropped without touching the
                    // current state.
                    logger.warn("The same URI: "
                            + MediaRenderPlayerActivity.this.mUri);

                    return;
                }

                // The current item and URI change only after every check has passed. The base
                // onHandleURLCompletion is empty, so opening the media is left to subclasses.
                MediaRenderPlayerActivity.this.mCurrentMedia = mediaItem;
                MediaRenderPlayerActivity.this.mUri = Uri
                        .parse(MediaRenderPlayerActivity.this.mCurrentMedia
                                .getResourceURL());

                logger.debug("Media Player URI: "
                        + MediaRenderPlayerActivity.this.mUri);

                MediaRenderPlayerActivity.this
                        .onHandleURLCompletion(MediaRenderPlayerActivity.this.mUri);
            }
        });
    }

    private void initNewMedia()
    {
        // Clearing the prepared flag and the pending seek before the subclass opens the item keeps
        // a seek queued for the old item from being applied to the new one.
        this.mIsPrepared = false;
        this.mInitSeekPosition = INVALID;

        this.onCommandNewMedia();
    }

    private void noticeMediaPlaying()
    {
        // Reports Play with the formatted duration; mCurrentState becomes PLAYING even when
        // noticeService drops the broadcast.
        Intent intent = new Intent();
        intent.putExtra("command", "Play");
        intent.putExtra("CurrentDuration", this.getStringDuration());
        intent.putExtra("mediastate", STATE_PLAYING);
        this.mCurrentState = STATE_PLAYING;
        this.mCMDBroadCast.noticeService(intent);
    }

    /**
     * 播放下一个 播放列表没结束返回true，否则返回false
     */
    public boolean doNext()
    {
        // Moves to the following item. With three items, index 1 becomes 2 and the method returns
        // true, while index 2 returns false and keeps the index, letting the command receiver fall
        // back to onCommandNext.
        int total = this.mPlayList.size();

        if (this.mPlayIndex >= 0 && this.mPlayIndex < total - 1)
        {
            this.mPlayIndex++;

            this.mCurrentMedia = this.mPlayList.get(this.mPlayIndex);
            this.mUri = Uri.parse(this.mCurrentMedia.getResourceURL());

            this.initNewMedia();

            return true;
        }

        return false;
    }

    /**
     * 暂停播放 子类重写时一定要调用
     */
    public void doPause()
    {
        // Records and reports the paused state; pausing the player itself is left to the
        // overriding subclass.
        this.mCurrentState = STATE_PAUSED_PLAYBACK;
        this.mCMDBroadCast.noticeService("Pause", "mediastate",
                STATE_PAUSED_PLAYBACK);
    }

    /**
     * 播放上一个 播放列表没结束返回true，否则返回false
     */
    public boolean doPrevious()
    {
        // Moves back one item; index 0 returns false and keeps the index, as does an index past
        // the end of the list.
        int total = this.mPlayList.size();

        if (this.mPlayIndex > 0 && this.mPlayIndex < total)
        {
            this.mPlayIndex--;

            this.mCurrentMedia = this.mPlayList.get(this.mPlayIndex);
            this.mUri = Uri.parse(this.mCurrentMedia.getResourceURL());

            this.initNewMedia();

            return true;
        }

        return false;
    }

    /**
     * 通知当前播放位置
     */
    public void doSeek()
    {
        // Sends a one-off position report with the same content as each progress updater tick.
        Intent intent = new Intent();
        intent.putExtra("command", "Seek");
        intent.putExtra("realtime", this.getMediaCurrentRealTime());
        this.mCMDBroadCast.noticeService(intent);
    }

    /**
     * 开始播放 子类重写时一定要调用
     */
    public void doStart()
    {
        // Before preparation the Play notice is left to onCallMediaPrepared, which sends it once
        // the media is ready.
        if (this.mIsPrepared)
        {
            this.noticeMediaPlaying();
        }

        // Only subclasses that report a progress updater get periodic Seek notices; the first one
        // comes one second after starting.
        if (this.hasProgressUpdater())
        {
            this.mMainHandler.postDelayed(this.mProgressUpdater, 1000);
        }
    }

    /**
     * 停止播放 子类重写时一定要调用
     */
    public void doStop()
    {
        // Clears every queued callback on the main handler, including the progress updater and any
        // handleURL work that has not run yet.
        this.mMainHandler.removeCallbacksAndMessages(null);
        this.mCurrentState = STATE_STOPPED;
        this.mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);
    }

    @Override
    public void finish()
    {
        // The Stop notice is sent before super.finish() because noticeService drops broadcasts
        // once isFinishing() returns true.
        this.mMainHandler.removeCallbacks(this.mProgressUpdater);
        this.mCurrentState = STATE_STOPPED;
        this.mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);

        super.finish();
    }

    public MediaItem getCurrentMediaItem()
    {
        return this.mCurrentMedia;
    }

    public String getCurrentState()
    {
        return this.mCurrentState;
    }

    public Uri getCurrentURI()
    {
        return this.mUri;
    }

    public MediaItem getLastMediaItem()
    {
        // Returns the item before the current one, or null at the first index or when the index is
        // outside the list.
        int total = this.mPlayList.size();

        if (this.mPlayIndex > 0 && this.mPlayIndex < total)
        {
            return this.mPlayList.get(this.mPlayIndex - 1);
        }

        return null;
    }

    protected Handler getMainHandler()
    {
        return this.mMainHandler;
    }

    /**
     * 取媒体当前播放位置
     * 
     * @return 当前播放位置
     */
    protected abstract int getMediaCurrentPosition();

    /**
     * 媒体总时长
     * 
     * @return 媒体总时长
     */
    protected abstract int getMediaDuration();

    /**
     * @return 当前播放的序号
     */
    public int getMediaPlayIndex()
    {
        return this.mPlayIndex;
    }

    public MediaItem getNextMediaItem()
    {
        // Returns the item after the current one, or null at the last index or on an empty list.
        int total = this.mPlayList.size();

        if (this.mPlayIndex >= 0 && this.mPlayIndex < total - 1)
        {
            return this.mPlayList.get(this.mPlayIndex + 1);
        }

        return null;
    }

    /**
     * 取本地配置的播放模式
     * 
     * @return PlayMode 播放模式
     */
    protected PlayMode getPlayMode()
    {
        // Reads the id saved by savePlayMode under "MediaPlayMode"; with nothing saved, the Order
        // mode is used.
        SharedPreferences sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(this);

        return PlayMode.getPlayModeById(sharedPreference.getInt(
                "MediaPlayMode", PlayMode.Order.getId()));
    }

    /**
     * 取音量调节模式，默认为本地音量设置
     * 
     * @return 音量调节模式
     */
    public int getVolumeMode()
    {
        // Subclasses may override this to pass another mode to SysUtils.setVolume for
        // "volumeajust" commands.
        return LOCAL_VOLUME;
    }

    /**
     * When true, doStart starts the once-a-second position reports.
     */
    protected abstract boolean hasProgressUpdater();

    /**
     * 是否是4.0平台
     * 
     * @return true：4.0平台， false：非4.0平台
     */
    protected boolean isAndroid4Plus()
    {
        // True from API level 14 onward; setFullScreen uses it to choose the system UI path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Consulted to drop a repeated request for the current URL and to choose the state reported
     * after Next or Previous at the list edges.
     */
    protected abstract boolean isMediaPlaying();

    /**
     * 是否是渲染
     * 
     * @return true ：是渲染播放， false ：不是
     */
    protected boolean isRendererPlay()
    {
        // Reflects isRenderPlayer, which the receivers and onNewIntent can change after creation.
        return this.isRenderPlayer;
    }

    /** 异步进度更新器 */
    private Runnable mProgressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Each tick sends the position as a Seek notice and reposts itself one second later.
            // Removing pending copies first keeps at most one tick queued, even if doStart posted
            // it again.
            Intent intent = new Intent();
            intent.putExtra("command", "Seek");
            intent.putExtra("realtime",
                    MediaRenderPlayerActivity.this.getMediaCurrentRealTime());
            MediaRenderPlayerActivity.this.mCMDBroadCast.noticeService(intent);

            MediaRenderPlayerActivity.this.mMainHandler
                    .removeCallbacks(MediaRenderPlayerActivity.this.mProgressUpdater);
            MediaRenderPlayerActivity.this.mMainHandler.postDelayed(this, 1000);
        }
    };

    public void onCallHandleURL(Intent intent)
    {
        // Only queues the work, so the play list and current item are not yet updated when this
        // returns.
        this.handleURL(intent);
    }

    public void onCallMediaCompletion()
    {
        // Reports completion first, then picks the next item by play mode. Single finishes; Order
        // advances and finishes after the last item; RepeatAll wraps, so index 2 of three becomes
        // 0. Any other mode leaves the index as it is, and the same item is opened again.
        this.mCMDBroadCast.noticeStateChanged(STATE_STOPPED, "mediacomplete",
                "1");

        if (this.mPlayMode == PlayMode.Single)
        {
            this.finish();

            return;
        }

        int total = this.mPlayList.size();

        if (this.mPlayMode == PlayMode.Order)
        {
            // 不是最后一个
            if (this.mPlayIndex >= 0 && this.mPlayIndex < total - 1)
            {
                this.mPlayIndex++;
            }
            else
            {
                this.finish();

                return;
            }
        }
        else if (this.mPlayMode == PlayMode.RepeatAll)
        {
            // 当前是否是最后一个
            this.mPlayIndex = this.mPlayIndex >= total - 1 ? 0
                    : this.mPlayIndex + 1;
        }

        // Also guards an empty list: RepeatAll with zero items sets the index to 0, which fails
        // this check and finishes the player.
        if (this.mPlayIndex >= 0 && this.mPlayIndex < total)
        {
            this.mCurrentMedia = this.mPlayList.get(this.mPlayIndex);
            this.mUri = Uri.parse(this.mCurrentMedia.getResourceURL());

            this.initNewMedia();

            return;
        }

        this.finish();
    }

    public void onCallMediaPrepared()
    {
        // A REL_TIME seek received before preparation is applied now, before Play is reported.
        this.mIsPrepared = true;

        if (this.mInitSeekPosition != INVALID)
        {
            this.onCommandSeek(this.mInitSeekPosition);
            this.mInitSeekPosition = INVALID;
        }

        this.noticeMediaPlaying();
    }

    public void onCallURLChanged()
    {
        // Reports the switch to a new item as TRANSITIONING, with a one-based track number and the
        // position reset to 00:00:00; mUri must already be set, since its string form is sent.
        Intent intent = new Intent();
        intent.putExtra("command", "Seek");
        intent.putExtra("position", "TRACK_NR");
        intent.putExtra("realtime", "00:00:00");
        intent.putExtra("CurrentTrack", this.mPlayIndex + 1);
        intent.putExtra("CurrentURI", this.mUri.toString());
        intent.putExtra("mediastate", STATE_TRANS);
        this.mCurrentState = STATE_TRANS;
        this.mCMDBroadCast.noticeService(intent);

        // This NEWURL broadcast is sent directly, so unlike the notices it goes out even when not
        // in renderer mode.
        this.sendBroadcast(new Intent("com.dortenia.mediacenter.player.NEWURL",
                this.mUri));
    }

    /**
     * 处理完结束后状态
     * 
     * @param command
     *            命令
     */
    protected abstract void onCommandHandleAfter(String command);

    /**
     * 命令处理前状态
     * 
     * @param command
     *            命令
     * @return true : 继续处理该命令，否则返回为false
     */
    protected abstract boolean onCommandHandleBefore(String command);

    /**
     * 打开一个新的媒体地址
     */
    protected abstract void onCommandNewMedia();

    /**
     * 播放下一个
     */
    protected abstract void onCommandNext();

    /**
     * 暂停
     */
    protected abstract void onCommandPause();

    /**
     * 播放
     */
    protected abstract void onCommandPlay();

    /**
     * 播放上一个
     */
    protected abstract void onCommandPrevious();

    /**
     * 跳转
     * 
     * @param seek
     *            所要跳转的位置
     */
    protected abstract void onCommandSeek(int seek);

    /**
     * 停止
     */
    protected abstract void onCommandStop();

    /**
     * The default ignores Transform commands; subclasses override it to apply the item.
     */
    protected void onCommandTransform(TransformItem transformItem)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before any content view is set, which is why it comes right after
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = this.getIntent();
        if (intent == null)
        {
            this.finish();

            return;
        }

        // On recreation the saved index is written back into the intent, so a later handleURL on
        // it starts from the same item.
        if (savedInstanceState != null)
        {
            int position = savedInstanceState.getInt("mediaSelect", -1);
            if (position >= 0)
            {
                intent.putExtra("mediaSelect", position);
            }
        }

        if (intent.hasExtra(KEY_MEDIA_TYPE))
        {
            this.mMediaType = (MediaClassType) intent
                    .getSerializableExtra(KEY_MEDIA_TYPE);

            logger.debug("Media type is " + this.mMediaType.getDefaultMime());
        }

        // Creation time that identifies this instance in Finish commands.
        this.mSystemTime = System.currentTimeMillis();

        // Asks other players to stop; it is tagged as coming from dlna, so PlayerCommandBroadCast
        // instances of this class ignore it.
        Intent stopIntent = new Intent(STOP_ACTION);
        stopIntent.putExtra(CMDFROM, CMDFROM_DLNA);
        this.sendBroadcast(stopIntent);

        // The assignment sits inside the condition, so the renderer flag is stored and tested in
        // one step.
        if (this.isRenderPlayer = this.getIntent().getBooleanExtra(
                "isRenderPlay", false))
        {
            this.mPlayMode = PlayMode.Order;
        }
        else
        {
            // 获取本地的播放模式
            this.mPlayMode = this.getPlayMode();
        }

        // Created here but registered in onStart, so commands reach it only while the activity is
        // started.
        this.mCMDBroadCast = new RendererCommandBroadCast(this);

        this.mFinishBroadCast = new PlayerCommandBroadCast(this);
        // Registered after the STOP_ACTION broadcast above has been sent.
        this.mFinishBroadCast.registerReceiver();

        this.mIsPrepared = false;

        this.mInitSeekPosition = INVALID;
    }

    @Override
    protected void onDestroy()
    {
        // Releases the receiver registered in onCreate and stops progress reports before the
        // activity is destroyed.
        this.mFinishBroadCast.unregisterReceiver();
        this.mMainHandler.removeCallbacks(this.mProgressUpdater);
        this.mCurrentState = STATE_STOPPED;
        this.mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);

        super.onDestroy();
    }

    /**
     * 处理URL完成后回调
     * 
     * @param uri
     *            URI地址
     */
    protected void onHandleURLCompletion(Uri uri)
    {

    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        // Switching into renderer mode forces Order play; leaving renderer mode keeps the current
        // mode.
        boolean isRenderPlay = intent.getBooleanExtra("isRenderPlay", false);

        if (!this.isRenderPlayer && isRenderPlay)
        {
            // 更新播放模式
            this.mPlayMode = PlayMode.Order;
        }

        this.isRenderPlayer = isRenderPlay;

        // The new intent is not parsed here; the play list changes only when onCallHandleURL
        // receives it.
        this.mIsPrepared = false;
        this.mInitSeekPosition = INVALID;

        super.onNewIntent(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate and put into the intent as "mediaSelect".
        outState.putInt("mediaSelect", this.mPlayIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with onStop, so commands are handled only while the activity is started.
        this.mCMDBroadCast.registerReceiver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.mCMDBroadCast.unregisterReceiver();
    }

    /**
     * 保存播放模式到本地
     * 
     * @param playMode
     *            播放模式
     */
    protected void savePlayMode(PlayMode playMode)
    {
        // Updates the active mode at once and stores its id under the key getPlayMode reads;
        // commit writes synchronously.
        this.mPlayMode = playMode;

        SharedPreferences sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt("MediaPlayMode", playMode.getId());
        editor.commit();
    }

    /**
     * 设置全屏播放
     */
    protected void setFullScreen()
    {
        // From API 14, View system UI flags are looked up by name through reflection and applied
        // with setSystemUiVisibility. Up to API 16 this is SHOW_FULLSCREEN, plus FULLSCREEN on 16;
        // on 17 and 18 it is FULLSCREEN with HIDE_NAVIGATION; later versions also add
        // IMMERSIVE_STICKY. Any exception is logged and the window is left as it is, and older
        // versions use the window FULLSCREEN flag.
        if (this.isAndroid4Plus())
        {
            try
            {
                int flags = 0;
                int currentApiVersion = Build.VERSION.SDK_INT;

                if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN)
                {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View",
                            "SYSTEM_UI_FLAG_SHOW_FULLSCREEN");

                    if (currentApiVersion == Build.VERSION_CODES.JELLY_BEAN)
                    {
                        int flag = (Integer) ReflectionUtils.getStaticFieldValue(
                                "android.view.View",
                                "SYSTEM_UI_FLAG_FULLSCREEN");

                        // Only a positive value is merged into the flags.
                        if (flag > 0)
                        {
                            flags |= flag;
                        }
                    }
                }
                else if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View", "SYSTEM_UI_FLAG_FULLSCREEN");

                    flags |= (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View", "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                }
                else
                {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View", "SYSTEM_UI_FLAG_FULLSCREEN");

                    flags |= (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View", "SYSTEM_UI_FLAG_HIDE_NAVIGATION");

                    flags |= (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View",
                            "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                }

                ReflectionUtils.invokeMethod(this.getWindow().getDecorView(),
                        "setSystemUiVisibility", new Class[] { int.class },
                        new Object[] { flags });
            }
            catch (Exception e)
            {
                logger.error("Set fullscreen error. ");
            }
        }
        else
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 显示异常
     */
    protected void showError()
    {

    }

    /**
     * Closes this player on either of two requests: ACTION_COMMAND_FINISH with command "Finish"
     * and a media type that differs from this player's, or STOP_ACTION not tagged as coming from
     * dlna. Each clears isRenderPlayer first, so finish() sends no Stop notice.
     */
    private class PlayerCommandBroadCast extends BroadcastReceiver
    {
        private Context mContext;

        public PlayerCommandBroadCast(Context context)
        {
            this.mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ACTION_COMMAND_FINISH.equals(intent.getAction()))
            {
                if ("Finish".equals(intent.getStringExtra("command"))
                        && intent
                                .getSerializableExtra(KEY_MEDIA_TYPE) != MediaRenderPlayerActivity.this.mMediaType)
                {
                    MediaRenderPlayerActivity.this.isRenderPlayer = false;
                    logger.debug("Ready finish last player. ");
                }
                else
                {
                    return;
                }
            }
            else if (STOP_ACTION.equals(intent.getAction()))
            {
                String comeFrom = intent.getStringExtra(CMDFROM);

                if (CMDFROM_DLNA.equals(comeFrom))
                {
                    return;
                }

                logger.debug("Receive the boardcast of STOP, from " + comeFrom);

                MediaRenderPlayerActivity.this.isRenderPlayer = false;
            }
            else
            {
                return;
            }

            MediaRenderPlayerActivity.this.finish();
        }

        /**
         * Both actions share one filter; the registration is undone by unregisterReceiver in
         * onDestroy.
         */
        public void registerReceiver()
        {
            IntentFilter filter = new IntentFilter(ACTION_COMMAND_FINISH);
            filter.addAction(STOP_ACTION);
            // As with the commands, only this app may finish the player.
            ContextCompat.registerReceiver(this.mContext, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        public void unregisterReceiver()
        {
            this.mContext.unregisterReceiver(this);
        }
    }

    /**
     * Sends AVTransport notices to the controller and receives its control commands; every send
     * method is gated on renderer mode and on the activity not finishing.
     */
    public class RendererCommandBroadCast extends BroadcastReceiver
    {
        private Context mContext;

        public RendererCommandBroadCast(Context context)
        {
            this.mContext = context;
        }

        public void noticeService(Intent intent)
        {
            // The caller's intent gets its action set here, so callers only fill in the extras.
            if (MediaRenderPlayerActivity.this.isRenderPlayer
                    && !MediaRenderPlayerActivity.this.isFinishing())
            {
                intent.setAction(AVTransport.ACTION_AVTRANSPORT_BROADCAST);
                this.mContext.sendBroadcast(intent);
            }
        }

        public void noticeService(String commandName, String extraName,
                String extraValue)
        {
            if (MediaRenderPlayerActivity.this.isRenderPlayer
                    && !MediaRenderPlayerActivity.this.isFinishing())
            {
                Intent intent = new Intent(AVTransport.ACTION_AVTRANSPORT_BROADCAST);
                intent.putExtra("command", commandName);
                intent.putExtra(extraName, extraValue);
                this.mContext.sendBroadcast(intent);
            }
        }

        public void noticeStateChanged(String state)
        {
            // Sends a bare state change with no extra.
            this.noticeStateChanged(state, null, null);
        }

        public void noticeStateChanged(String state, String extraName,
                String extraValue)
        {
            if (MediaRenderPlayerActivity.this.isRenderPlayer
                    && !MediaRenderPlayerActivity.this.isFinishing())
            {
                Intent intent = new Intent(AVTransport.ACTION_AVTRANSPORT_BROADCAST);
                intent.putExtra("mediastate", state);

                // The extra is added only when both a name and a value are given.
                if (extraName != null && extraValue != null)
                {
                    intent.putExtra(extraName, extraValue);
                }

                // Unlike the noticeService callers, this stores the state only when the notice is
                // actually sent.
                MediaRenderPlayerActivity.this.mCurrentState = state;
                this.mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // onCommandHandleBefore can veto the command, and a finishing player ignores it;
            // otherwise it is dispatched, and onCommandHandleAfter sees every command that got
            // that far, unknown ones included.
            if (ACTION_COMMAND_CONTROL.equals(intent.getAction()))
            {
                String playcmd = intent.getStringExtra("command");
                if (!MediaRenderPlayerActivity.this.onCommandHandleBefore(playcmd))
                {
                    return;
                }

                // 播放器已被关闭
                if (MediaRenderPlayerActivity.this.isFinishing())
                {
                    return;
                }

                // Sent only by the Next and Previous fallbacks and by Exit.
                Intent notice = new Intent(AVTransport.ACTION_AVTRANSPORT_BROADCAST);
                notice.putExtra("command", playcmd);

                if ("Stop".equals(playcmd))
                {
                    MediaRenderPlayerActivity.this.onCommandStop();
                }
                else if ("Play".equals(playcmd))
                {
                    MediaRenderPlayerActivity.this.onCommandPlay();
                }
                else if ("Pause".equals(playcmd))
                {
                    MediaRenderPlayerActivity.this.onCommandPause();
                }
                else if ("Seek".equals(playcmd))
                {
                    String unit = intent.getStringExtra("position");
                    String target = intent.getStringExtra("realtime");

                    // REL_TIME seeks at once and, if the media is not yet prepared, also keeps the
                    // target for onCallMediaPrepared.
                    if ("REL_TIME".equals(unit))
                    {
                        int seek = TimeUtils.convertRealTimeToInt(target);
                        MediaRenderPlayerActivity.this.onCommandSeek(seek);

                        if (!MediaRenderPlayerActivity.this.mIsPrepared)
                        {
                            MediaRenderPlayerActivity.this.mInitSeekPosition = seek;
                        }
                    }
                    else if ("REL_COUNT".equals(unit))
                    {
                        // A missing or non-numeric count seeks nowhere.
                        try
                        {
                            // REL_COUNT is a fraction of the duration: "0.25" with a duration of
                            // 200000 seeks to 50000.
                            double pos = Double.parseDouble(target);
                            int seek = (int) (MediaRenderPlayerActivity.this.getMediaDuration() * pos);
                            MediaRenderPlayerActivity.this.onCommandSeek(seek);
                        }
                        catch (NumberFormatException | NullPointerException e)
                        {
                        }
                    }
                    else if ("TRACK_NR".equals(unit))
                    {
                        // 根据次序进行跳转
                        int total = MediaRenderPlayerActivity.this.mPlayList.size();
                        // A missing or non-numeric track number is out of range.
                        int seek = -1;
                        try
                        {
                            // Track numbers are one-based: "3" selects index 2, which is valid
                            // only while it is below the list size.
                            seek = Integer.parseInt(target) - 1;
                        }
                        catch (NumberFormatException e)
                        {
                        }

                        // A valid index switches the current item and reopens it through
                        // initNewMedia, which also drops any pending seek.
                        if (seek >= 0 && seek < total)
                        {
                            MediaRenderPlayerActivity.this.mPlayIndex = seek;

                            MediaRenderPlayerActivity.this.mCurrentMedia = MediaRenderPlayerActivity.this.mPlayList
                                    .get(MediaRenderPlayerActivity.this.mPlayIndex);
                            MediaRenderPlayerActivity.this.mUri = Uri
                                    .parse(MediaRenderPlayerActivity.this.mCurrentMedia
                                            .getResourceURL());
                            MediaRenderPlayerActivity.this.initNewMedia();
                        }
                    }
                }
                else if ("Next".equals(playcmd))
                {
                    // 队列播放
                    if (!MediaRenderPlayerActivity.this.doNext())
                    {
                        // At the end of the list the subclass handles Next itself, and the
                        // resulting state and position are then reported.
                        MediaRenderPlayerActivity.this.onCommandNext();

                        MediaRenderPlayerActivity.this.mCurrentState = MediaRenderPlayerActivity.this
                                .isMediaPlaying() ? STATE_PLAYING
                                : STATE_PAUSED_PLAYBACK;
                        notice.putExtra("mediastate",
                                MediaRenderPlayerActivity.this.mCurrentState);
                        notice.putExtra("realtime", MediaRenderPlayerActivity.this
                                .getMediaCurrentRealTime());
                        this.mContext.sendBroadcast(notice);
                    }
                }
                else if ("Previous".equals(playcmd))
                {
                    // 队列播放
                    if (!MediaRenderPlayerActivity.this.doPrevious())
                    {
                        // At the start of the list the subclass handles Previous itself, and the
                        // same report follows.
                        MediaRenderPlayerActivity.this.onCommandPrevious();

                        MediaRenderPlayerActivity.this.mCurrentState = MediaRenderPlayerActivity.this
                                .isMediaPlaying() ? STATE_PLAYING
                                : STATE_PAUSED_PLAYBACK;
                        notice.putExtra("mediastate",
                                MediaRenderPlayerActivity.this.mCurrentState);
                        notice.putExtra("realtime", MediaRenderPlayerActivity.this
                                .getMediaCurrentRealTime());
                        this.mContext.sendBroadcast(notice);
                    }
                }
                else if ("volumeajust".equals(playcmd))
                {
                    // Without a "volumevalue" extra, nothing is changed.
                    int volume = intent.getIntExtra("volumevalue", INVALID);

                    if (volume != INVALID)
                    {
                        SysUtils.setVolume(context,
                                MediaRenderPlayerActivity.this.getVolumeMode(),
                                volume);
                    }
                }
                else if ("Finish".equals(playcmd))
                {
                    // Any Finish whose KEY_SYS_TIME differs from this instance's creation time
                    // closes it, so a sender passing this instance's own time keeps it open; a
                    // missing timestamp reads as INVALID.
                    if (intent.getLongExtra(KEY_SYS_TIME, INVALID) != MediaRenderPlayerActivity.this.mSystemTime)
                    {
                        MediaRenderPlayerActivity.this.isRenderPlayer = false;

                        MediaRenderPlayerActivity.this.finish();
                    }
                }
                else if ("Exit".equals(playcmd))
                {
                    // Clearing the renderer flag first stops finish() from sending its own Stop;
                    // the Exit notice below is sent directly instead, with position zero.
                    MediaRenderPlayerActivity.this.isRenderPlayer = false;
                    MediaRenderPlayerActivity.this.finish();

                    MediaRenderPlayerActivity.this.mCurrentState = STATE_STOPPED;
                    notice.putExtra("mediastate", STATE_STOPPED);

                    notice.putExtra("realtime", TimeUtils.convertToRealTime(0));
                    this.mContext.sendBroadcast(notice);
                }
                else if ("Transform".equals(playcmd))
                {
                    // The item is passed on as it arrives, so onCommandTransform receives null
                    // when the extra is missing.
                    TransformItem transformItem = (TransformItem) intent
                            .getSerializableExtra("transformitem");

                    MediaRenderPlayerActivity.this.onCommandTransform(transformItem);
                }

                MediaRenderPlayerActivity.this.onCommandHandleAfter(playcmd);
            }
        }

        public void registerReceiver()
        {
            IntentFilter cmdFilter = new IntentFilter(ACTION_COMMAND_CONTROL);
            // Only this app's own commands are taken, not other apps' broadcasts.
            ContextCompat.registerReceiver(this.mContext, this, cmdFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        public void unregisterReceiver()
        {
            this.mContext.unregisterReceiver(this);
        }
    }
}
