/*
 * Implements the AVTransport service of a media renderer and keeps its transport state variables.
 * Incoming actions are filtered by InstanceID, and the URI and Play responses refresh LastChange.
 * start() hands the service to AVTransportAgent and registers a receiver for the local player's
 * state broadcasts; stop() unregisters it. The receiver maps each broadcast's command and extras
 * onto state variables, and when TransportState changes it recomputes CurrentTransportActions and
 * pushes LastChange. A broadcast that reports media completion promotes the queued next URI, if
 * there is one, and starts it through the agent.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

/**
 * AVTransport协议的实现
 */
public class AVTransport extends AbstractService
{
    /**
     * 状态变量中TransportState状态变量的名称。
     */
    public static final String TRANSPORT_STATE = "TransportState";
    
    /**
     * 状态变量TransportState的值-无媒体播放。
     */
    public static final String STATE_NO_MEDIA = "NO_MEDIA_PRESENT";
    
    /**
     * 状态变量TransportState的值-停止。
     */
    public static final String STATE_STOPPED = "STOPPED";
    
    /**
     * 状态变量TransportState的值-播放。
     */
    public static final String STATE_PLAYING = "PLAYING";
    
    /**
     * 状态变量TransportState的值-暂停播放。
     */
    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    
    /**
     * 状态变量TransportState的值-正在录制。
     */
    public static final String STATE_RECORDING = "RECORDING";
    
    /**
     * 状态变量TransportState的值-录制暂停。
     */
    public static final String STATE_PAUSED_RECORDING = "PAUSED_RECORDING";
    
    /**
     * 状态变量TransportState的值-正在切换。
     */
    public static final String STATE_TRANS = "TRANSITIONING";
    
    /**
     * 播放模式：普通的直接播放；
     */
    public static final String PLAY_MODE_NORMAL = "NORMAL";
    
    /**
     * 循环播放: 一个
     */
    public static final String PLAY_MODE_REPEAT_ONE = "REPEAT_ONE";
    
    /**
     * 循环播放: 全部
     */
    public static final String PLAY_MODE_REPEAT_ALL = "REPEAT_ALL";
    
    /**
     * 简介播放
     */
    public static final String PLAY_MODE_INTRO = "INTRO";
    
    /**
     * 随机播放
     */
    public static final String PLAY_MODE_RANDOM = "RANDOM";
    
    /**
     * 打乱播放
     */
    public static final String PLAY_MODE_SHUFFLE = "SHUFFLE";
    
    /**
     * 直接播完
     */
    public static final String PLAY_MODE_DIRECT_1 = "DIRECT_1";
    
    /**
     * Action GetTransportInfo - TransportStatus状态，值 - 表示待机或者就绪状态
     */
    public static final String STATUS_OK = "OK";
    
    /**
     * Action GetTransportInfo - TransportStatus状态，值 - 播放器出现了错误
     */
    public static final String STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";
    
    /**
     * 状态变量对应的值：NOT_IMPLEMENTED
     */
    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    
    /**
     * 状态变量AbsoluteCounterPosition,RelativeCounterPosition - 未实现时的值
     */
    public static final String NOT_IMPLEMENTED_I4 = "2147483647";
    
    /**
     * Intent action the receiver registers for; broadcasts with any other action are ignored in
     * onReceive.
     */
    public static final String ACTION_AVTRANSPORT_BROADCAST = "com.dortenia.mediacenter.player.STATE";
    
    long startTimeMillis;
    
    /**
     * Set in start() and cleared in stop(); null means no receiver is registered, so a second stop
     * finds nothing to unregister.
     */
    private AVTransportStateVarBroadCast mAVTransportStateVarBroadCast;
    
    /**
     * 播放下一个地址中的视频，如果下一个地址不存在，返回false
     * @return true or false
     */
    private boolean playNextURI()
    {
        // initializeStateVariables puts NOT_IMPLEMENTED here, and the check below treats that
        // value the same as an empty one, so nothing is played next.
        String nextURI = getStateVariableValue("NextAVTransportURI");
        String nextUriMetaData = getStateVariableValue("NextAVTransportURIMetaData");
        if (!StringUtils.isEmptyObj(nextURI) && !NOT_IMPLEMENTED.equals(nextURI))
        {
            // The metadata is promoted together with the URI, so a later Seek broadcast copies the
            // matching metadata into CurrentTrackMetaData.
            setStateVariable("AVTransportURI", nextURI);
            setStateVariable("AVTransportURIMetaData", nextUriMetaData);
            // Emptying the next slot after it becomes current keeps the same URI from being queued
            // a second time.
            setStateVariable("NextAVTransportURI", "");
            setStateVariable("NextAVTransportURIMetaData", "");
            
            // The state variables are switched before playback starts, so LastChange built
            // afterwards shows the new URI.
            AVTransportAgent.getInstance().startPlay(nextURI, nextUriMetaData);
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 校验InstanceID参数后交由父类处理
     * @param actionReq action请求
     * @param action action对象
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionReq, Action action)
    {
        // Only a renderer device handles these actions; false is returned without setting any
        // status.
        if (!getDevice().isMediaRenderer())
        {
            return false;
        }
        
        // InstanceID不为空时， 要使用字符匹配
        String instanceID = action.getArgumentValue("InstanceID");
        // Validation depends on whether the argument exists, not on its value, so an action with
        // no InstanceID skips these checks and an empty value passes them.
        if (action.getArgument("InstanceID") != null)// 动作中存在InstanceID
        {
            if (!StringUtils.isEmptyObj(instanceID)
                && !instanceID.matches("\\d+"))
            {
                // Example: "abc" or "-1" fails the digits pattern and gets 402. "3" passes the
                // pattern but is not "0", so it gets 718. "0" or an empty value goes on to the
                // parent.
                action.setStatus(402, "Invalid Args");
                return false;
            }
            else if (!StringUtils.isEmptyObj(instanceID)
                && !"0".equals(instanceID))
            {
                action.setStatus(718,
                    "Invalid InstanceID");
                return false;
            }
        }
        
        // Only actions whose InstanceID passed, or that have none, reach the parent's handling.
        return super.actionControlReceived(actionReq, action);
    }
    
    /**
     * 对设置URI及播放动作更新LastChange，其余交由父类处理
     * @param actionReq action请求
     * @param action action对象
     */
    @Override
    public boolean actionControlResponsed(ActionRequest actionReq, Action action)
    {
        String actionName = action.getName();
        if ("SetAVTransportURI".equals(actionName)
            || "SetNextAVTransportURI".equals(actionName)
            || "Play".equals(actionName))
        {
            // For these three actions the parent never sees the response; LastChange is refreshed
            // and true is returned.
            updateLastChangeStateVariable();
            return true;
        }
        
        return super.actionControlResponsed(actionReq, action);
    }
    
    /**
     * 获取ConnectionManager服务
     * @return ConnectionManager服务
     */
    public ConnectionManager getConnectionManager()
    {
        return (ConnectionManager)getServiceControl(ServiceType.ConnectionManager);
    }
    
    /**
     * 获得媒体播放控制类
     * @return 媒体播放控制类
     */
    public IPlayController getPlayController()
    {
        // Relies on the device being a MediaRenderer; any other device type makes the cast throw
        // ClassCastException.
        return ((MediaRenderer)dlnaDevice).getPlayController();
    }
    
    /**
     * 获取AVTransport服务元数据的命名空间
     * @return AVTransport元数据的命名空间
     */
    @Override
    public String getServiceMetaXmlns()
    {
        return "urn:schemas-upnp-org:metadata-1-0/AVT/";
    }
    
    /**
     * 获取传输模式
     * @return 传输模式，如：STOPPED
     */
    public String getTransportState()
    {
        return getStateVariableValue(TRANSPORT_STATE);
    }
    
    /**
     * 初始化当前播放相关的状态变量 NumberOfTracks CurrentTrack CurrentTrackDuration
     * CurrentMediaDuration CurrentTrackMetaData CurrentTrackURI
     * RelativeTimePosition
     */
    public void initCurrentRelaStateVariables()
    {
        // Counts restart at "0" and times at "00:00:00", and metadata and URI are emptied, so
        // nothing from the earlier track is left.
        setStateVariable("NumberOfTracks", "0");
        setStateVariable("CurrentTrack", "0");
        setStateVariable("CurrentTrackDuration", "00:00:00");
        setStateVariable("CurrentMediaDuration", "00:00:00");
        setStateVariable("CurrentTrackMetaData", "");
        setStateVariable("CurrentTrackURI", "");
        setStateVariable("RelativeTimePosition", "00:00:00");
    }
    
    /**
     * 初始化DMR的私有状态变量默认值
     */
    @Override
    public void initializeStateVariables()
    {
        // A new renderer starts with no media, status OK, normal play mode and speed 1, and the
        // recording-related variables hold NOT_IMPLEMENTED.
        setStateVariable(TRANSPORT_STATE, STATE_NO_MEDIA);
        setStateVariable("TransportStatus", STATUS_OK);
        setStateVariable("PlaybackStorageMedium", "NONE");
        setStateVariable("RecordStorageMedium", NOT_IMPLEMENTED);
        setStateVariable("PossiblePlaybackStorageMedia", "NONE,NETWORK");
        setStateVariable("PossibleRecordStorageMedia", NOT_IMPLEMENTED);
        setStateVariable("CurrentPlayMode", PLAY_MODE_NORMAL);
        setStateVariable("TransportPlaySpeed", "1");
        setStateVariable("RecordMediumWriteStatus", NOT_IMPLEMENTED);
        setStateVariable("CurrentRecordQualityMode", NOT_IMPLEMENTED);
        setStateVariable("PossibleRecordQualityModes", NOT_IMPLEMENTED);
        initCurrentRelaStateVariables();
        setStateVariable("AVTransportURI", "");
        setStateVariable("AVTransportURIMetaData", "");
        setStateVariable("NextAVTransportURI", NOT_IMPLEMENTED);
        setStateVariable("NextAVTransportURIMetaData", NOT_IMPLEMENTED);
        setStateVariable("AbsoluteTimePosition", NOT_IMPLEMENTED);
        // The counter positions use NOT_IMPLEMENTED_I4, the largest int value, instead of the text
        // NOT_IMPLEMENTED used by the other variables.
        setStateVariable("RelativeCounterPosition", NOT_IMPLEMENTED_I4);
        setStateVariable("AbsoluteCounterPosition", NOT_IMPLEMENTED_I4);
        // Stays empty until the first state change in the receiver computes the allowed actions.
        setStateVariable("CurrentTransportActions", "");
        // If the service has no LastChange variable, no listener is attached and new subscribers
        // get no initial LastChange from here.
        StateVariable stateVariable = getStateVariable("LastChange");
        if (stateVariable != null)
        {
            stateVariable.setEventListener(new NewSubEventListener()
            {
                @Override
                public boolean eventNewSubscriptionRecieved(
                    StateVariable stateVariable)
                {
                    // Each new event subscription rebuilds LastChange, so the subscriber starts
                    // from the current values.
                    initLastChangeStateVariable();
                    return true;
                }
            });
        }
    }
    
    /**
     * 设置CurrentTransportActions状态变量
     * @param actions 当前允许的动作，如：Play,Stop
     */
    public void setCurrentTransportActions(String actions)
    {
        setStateVariable("CurrentTransportActions", actions);
    }
    
    /**
     * 设置TransportState状态
     * @param state 模式，如：STOPPED
     */
    public void setTransportState(String state)
    {
        setStateVariable(TRANSPORT_STATE, state);
    }
    
    /**
     * 启动服务并注册播放状态广播接收器
     */
    @Override
    public boolean start()
    {
        // The parent's start result is ignored, and this method returns true in every case.
        super.start();
        // The agent gets this service before the receiver exists, because playNextURI and
        // setCurrentTransportActionsByState use the agent while handling broadcasts.
        AVTransportAgent.getInstance().setAVTransport(this);
        
        // Uses the context held by the parent; the receiver keeps the same context so it can
        // unregister itself later.
        mAVTransportStateVarBroadCast = new AVTransportStateVarBroadCast(mContext, this);
        mAVTransportStateVarBroadCast.registerReceiver();
        
        return true;
    }
    
    /**
     * 注销播放状态广播接收器
     */
    @Override
    public boolean stop()
    {
        // A second call finds the field null and does nothing.
        if (null != mAVTransportStateVarBroadCast)
        {
            mAVTransportStateVarBroadCast.unregisterReceiver();
            mAVTransportStateVarBroadCast = null;
        }
        return true;
    }
    
    /**
     * Synchronized on this service, so two callers of this method cannot interleave one caller's
     * set with the other's LastChange build.
     */
    public synchronized boolean updateStateVariable(String name, String value)
    {
        setStateVariable(name, value);
        updateLastChangeStateVariable();
        return true;
    }
    
    public static class AVTransportStateVarBroadCast extends BroadcastReceiver
    {
        /**
         * Kept so the same context that registered the receiver can also unregister it.
         */
        private Context mContext;
        
        private AVTransport mAVTransport;
        
        public AVTransportStateVarBroadCast(Context context, AVTransport avTransport)
        {
            mContext = context;
            mAVTransport = avTransport;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ACTION_AVTRANSPORT_BROADCAST.equals(intent.getAction()))
            {
                // TransportState is read before and after the broadcast is applied; only a
                // difference updates the allowed actions and LastChange.
                String stateBegin = mAVTransport.getStateVariableValue(TRANSPORT_STATE);
                // Default track number returned by getIntExtra when the CurrentTrack extra is not
                // an int.
                int curTrackId = 1;
                String command = intent.getStringExtra("command");
                // A missing or unknown command changes nothing in this chain, but the realtime and
                // mediastate extras below are still applied.
                if ("Stop".equals(command))
                {
                    mAVTransport.setTransportState(STATE_STOPPED);
                }
                else if ("Play".equals(command))
                {
                    mAVTransport.setTransportState(STATE_PLAYING);
                    
                    if (intent.hasExtra("CurrentDuration"))
                    {
                        // Both durations take the same extra, so track and media length match
                        // after a Play or Seek broadcast that carries CurrentDuration.
                        mAVTransport.setStateVariable("CurrentTrackDuration", intent.getStringExtra("CurrentDuration"));
                        mAVTransport.setStateVariable("CurrentMediaDuration", intent.getStringExtra("CurrentDuration"));
                    }
                }
                else if ("Pause".equals(command))
                {
                    mAVTransport.setTransportState(STATE_PAUSED_PLAYBACK);
                }
                
                else if ("Seek".equals(command))
                {
                    if (intent.hasExtra("CurrentTrack"))
                    {
                        // Example: a Seek broadcast with CurrentTrack 3 stores 3, while an extra
                        // of another type falls back to 1.
                        mAVTransport.setStateVariable("CurrentTrack", intent.getIntExtra("CurrentTrack", curTrackId));
                    }
                    
                    if (intent.hasExtra("CurrentDuration"))
                    {
                        mAVTransport.setStateVariable("CurrentTrackDuration", intent.getStringExtra("CurrentDuration"));
                        mAVTransport.setStateVariable("CurrentMediaDuration", intent.getStringExtra("CurrentDuration"));
                    }
                    
                    // currentUri
                    if (intent.hasExtra("CurrentURI"))
                    {
                        // CurrentTrackURI
                        mAVTransport.setStateVariable("CurrentTrackURI", intent.getStringExtra("CurrentURI"));
                        
                        // CurrentTrackMetaData
                        mAVTransport.setStateVariable("CurrentTrackMetaData",
                            mAVTransport.getStateVariableValue("AVTransportURIMetaData"));
                    }
                }
                
                if (intent.hasExtra("realtime"))
                {
                    // The playback position is taken with any command, or with none, so
                    // progress-only broadcasts still update RelativeTimePosition.
                    mAVTransport.setStateVariable("RelativeTimePosition", intent.getStringExtra("realtime"));
                }
                
                /**
                 * 广播状态如果不为空，则设置该状态。
                 */
                if (intent.hasExtra("mediastate"))
                {
                    // The next URI is started before mediastate is applied, so TransportState ends
                    // as the broadcast's mediastate even when a new URI was started.
                    if (intent.hasExtra("mediacomplete"))
                    {
                        // 播放下一个
                        mAVTransport.playNextURI();
                    }
                    
                    // The state text is stored as sent, without checking it against the STATE_
                    // constants.
                    mAVTransport.setTransportState(intent.getStringExtra("mediastate"));
                }
                
                String stateEnd = mAVTransport.getStateVariableValue(TRANSPORT_STATE);
                // A null starting state counts as a change, so the first such broadcast always
                // publishes the allowed actions and LastChange.
                if (null == stateBegin || !stateBegin.equals(stateEnd))
                {
                    setCurrentTransportActionsByState(stateEnd);
                    mAVTransport.updateLastChangeStateVariable();
                    logger.debug("AVTransport state changed. old state: "
                        + stateBegin + ", new state: " + stateEnd);
                }
            }
        }
        
        /**
         * 注册播放状态广播接收器
         */
        public void registerReceiver()
        {
            // The filter matches only the player state action, which is the one onReceive checks
            // again.
            IntentFilter intentFilter = new IntentFilter(
                ACTION_AVTRANSPORT_BROADCAST);
            mContext.registerReceiver(this, intentFilter);
        }
        
        /**
         * 注销播放状态广播接收器
         */
        public void unregisterReceiver()
        {
            mContext.unregisterReceiver(this);
        }
        
        private void setAllowableAction(String action)
        {
            mAVTransport.setCurrentTransportActions(action);
        }
        
        private void setCurrentTransportActionsByState(String currentState)
        {
            // Example: PAUSED_PLAYBACK with a video allows "Play,Stop,Seek,X_DLNA_SeekTime" and
            // with an image only "Play,Stop"; NO_MEDIA_PRESENT matches no branch and leaves the
            // previous actions as they were.
            if (STATE_STOPPED.equals(currentState))
            {
                setAllowableAction("Play");
            }
            else if (STATE_PLAYING.equals(currentState))
            {
                // Images leave out Seek and X_DLNA_SeekTime, so a controller is not offered
                // seeking on a still picture.
                if (MediaClassType.IMAGE == AVTransportAgent.getInstance()
                    .getCurrentMediaClassType())// 只能暂停和停止
                {
                    setAllowableAction("Pause,Stop");
                }
                else
                {
                    setAllowableAction("Pause,Stop,Seek,X_DLNA_SeekTime");
                }
            }
            else if (STATE_PAUSED_PLAYBACK.equals(currentState))
            {
                if (MediaClassType.IMAGE == AVTransportAgent.getInstance()
                    .getCurrentMediaClassType())// 只能播放和停止
                {
                    setAllowableAction("Play,Stop");
                }
                else
                {
                    setAllowableAction("Play,Stop,Seek,X_DLNA_SeekTime");
                }
            }
            else if (STATE_TRANS.equals(currentState))// 准在切换，只能停止
            {
                setAllowableAction("Stop");
            }
        }
    }
}
