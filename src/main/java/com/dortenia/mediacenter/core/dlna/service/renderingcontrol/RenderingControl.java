/*
 * Implements the UPnP RenderingControl service for a DLNA media renderer: it answers volume, mute,
 * preset and custom transform actions, and hands the real work to the renderer's play controller.
 * The framework calls initializeStateVariables first, which fixes the instance, channel and preset
 * values, builds the allowed-transform list and installs a LastChange subscription listener. start
 * then creates the transform settings, which actionSetTransforms needs, and stop clears them.
 * Volume values are scaled between the UPnP range (the Volume state variable's allowed maximum)
 * and the player's range. After a SetMute or SetVolume response, changes are evented through
 * LastChange.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol;

import android.content.Context;
import android.media.AudioManager;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.Transform;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformAllowedValueRange;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformList;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformSettings;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformValue;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.Parser;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

import java.util.List;

public class RenderingControl extends AbstractService {

    //==========================================================
    // Attributes
    //==========================================================
    
    private TransformList    mTransformList;
    
    /**
     * Holds the transforms accepted through X_SetTransforms; it is non-null only between start and
     * stop, so actionSetTransforms needs a started service.
     */
    private TransformSettings mTransformSettings;

    //==========================================================
    // Methods for/from SuperClass/Interfaces
    //==========================================================

    @Override
    public boolean start() {
        super.start();
        // X_TransformSettings is published from the fresh, empty settings only here; later updates
        // through addOrUpdateTransform do not rewrite that state variable in this class.
        mTransformSettings = getTransformSettings();
        setStateVariable("X_TransformSettings", mTransformSettings.toString());
        return true;
    }

    @Override
    public boolean stop() {
        // The base result is kept before the settings are cleared, so stop reports what the
        // superclass returned.
        boolean ret = super.stop();
        mTransformSettings = null;
        return ret;
    }

    @Override
    public void initializeStateVariables() {
        // Initialize InstanceID, Channel and preset list
        setStateVariable("A_ARG_TYPE_InstanceID", "0");
        // Only instance 0, channel Master and preset FactoryDefaults are supported, which matches
        // the checks made in the action handlers below.
        setStateVariable("A_ARG_TYPE_Channel", "Master");
        setStateVariable("PresetNameList", "FactoryDefaults");
        // If the description has no LastChange variable, no listener is installed and Mute and
        // Volume are not refreshed when a subscription starts.
        StateVariable lastChangeStateVar = getStateVariable("LastChange");
        if (lastChangeStateVar != null) {
            // On each new subscription, Mute and Volume are reloaded from the player before the
            // initial LastChange value is built, so the subscriber gets current values and not
            // stale ones.
            lastChangeStateVar.setEventListener(new NewSubEventListener() {
                
                @Override
                public boolean eventNewSubscriptionRecieved(StateVariable stateVariable) {
                    
                    if (getPlayController() != null) {
                        setStateVariable("Mute", getPlayController().isMute() ? 1
                                : 0);
                        int calculatedVolume = getPlayController().getVolume();
                        // The UPnP maximum comes from the description as a string; a non-numeric
                        // maximum throws NumberFormatException here.
                        int maxVolume = Integer.parseInt(getStateVariable("Volume").getAllowedValueRange().getMaximum());
                        if (maxVolume > 15) {
                            // Scales from the player's 15 steps with truncation, unlike
                            // actionGetVolume, which rounds. Example with a maximum of 100: player
                            // 7 gives 7*6.667=46.67, stored as 46; player 15 gives 100.
                            calculatedVolume = (int)(calculatedVolume * (maxVolume / 15.0));
                            if (calculatedVolume > maxVolume) {
                                calculatedVolume = maxVolume;
                            }
                            if (calculatedVolume < 0) {
                                calculatedVolume = 0;
                            }
                            setStateVariable("Volume", calculatedVolume);
                        } else {
                            setStateVariable("Volume", calculatedVolume);
                        }
                    }
                    // The LastChange value is rebuilt even when there is no play controller, so
                    // the subscriber still gets the stored values.
                    initLastChangeStateVariable();
                    return true;
                }
            });
        }
        // isValidTransform reads this list; while it is null, every X_SetTransforms request is
        // rejected.
        mTransformList = getTransformList();
    }

    @Override
    protected String getLastChangeItem(StateVariable stateVar) {
        // Mute and Volume entries carry a channel attribute, e.g. a volume of 60 becomes <Volume
        // channel="Master" val="60"/>; other variables use the base format.
        if ("Mute".equals(stateVar.getName())
                || "Volume".equals(stateVar.getName())) {

            StringBuilder sb = new StringBuilder();
            sb.append("<").append(stateVar.getName()).append(" ").append("channel")
                    .append("=\"").append("Master").append("\" val=\"")
                    .append(XML.escapeXMLChars(stateVar.getValue())).append("\"/>\n");
            return sb.toString();
        } else {
            return super.getLastChangeItem(stateVar);
        }
    }

    @Override
    public String getServiceMetaXmlns() {
        return "urn:schemas-upnp-org:metadata-1-0/RCS/";
    }

    // response message to control message
    @Override
    public boolean actionControlResponsed(ActionRequest request, Action action) {
        // SetMute and SetVolume push their new state variable values out through LastChange and
        // skip the superclass handling.
        String actionName = action.getName();
        if ("SetMute".equals(actionName)
                || "SetVolume".equals(actionName)) {

            updateLastChangeStateVariable();
            return true;
        }
        return super.actionControlResponsed(request, action);
    }

    // receive control message
    @Override
    public boolean actionControlReceived(ActionRequest request, Action action) {
        String actionName = action.getName();
        String instanceID = action.getArgumentValue("InstanceID");
        
        // InstanceID is checked only when the action declares that argument. Non-digit text gives
        // 402; an empty value or any digits other than "0" gives 702. For example, "abc" gives
        // 402, and both "1" and "00" give 702.
        if (action.getArgument("InstanceID") != null) {
            // no sense when InstanceID from control point is not digit number
            if (!StringUtils.isEmptyObj(instanceID)
                    && !instanceID.matches("\\d+")) {
                return returnInvalidArgs(action);
            }
            if (StringUtils.isEmptyObj(instanceID)
                    || !"0".equals(instanceID)) {
                action.setStatus(702, "Invalid InstanceID");
                return false;
            }
        }
        // The only preset is FactoryDefaults. SelectPreset accepts it and does nothing else; any
        // other name gives error 701.
        if ("ListPresets".equals(actionName)) {
            action.setArgumentValue("CurrentPresetNameList", "FactoryDefaults");
            return true;
        }
        if ("SelectPreset".equals(actionName)) {
            String presetName = action.getArgumentValue("PresetName");
            if ("FactoryDefaults".equals(presetName)) {
                return true;
            } else {
                action.setStatus(701, "Invalid Name");
                return false;
            }
        }
        if ("GetVolume".equals(actionName)) {
            return actionGetVolume(action);
        }
        if ("SetVolume".equals(actionName)) {
            return actionSetVolume(action);
        }
        if ("GetMute".equals(actionName)) {
            return actionGetMute(action);
        }
        if ("SetMute".equals(actionName)) {
            return actionSetMute(action);
        }
        if ("X_GetAllowedTransforms".equals(actionName)) {
            return actionGetAllowedTransforms(action);
        }
        if ("X_GetAllAvailableTransforms".equals(actionName)) {
            return actionGetAllAvailableTransforms(action);
        }
        if ("X_GetTransforms".equals(actionName)) {
            return actionGetTransforms(action);
        }
        if ("X_SetTransforms".equals(actionName)) {
            return actionSetTransforms(action);
        }
        // Actions not matched above go to the base service.
        return super.actionControlReceived(request, action);
    }

    //==========================================================
    // Methods
    //==========================================================

    private TransformList getTransformList() {
        
        // Builds the two transforms that may be set: Zoom (1 to 400 pct, step 20, inactive 100)
        // and Volume (0 to 100, step 1, inactive 50). isValidTransform looks them up by these
        // names.
        TransformList transformList = new TransformList();

        // Zoom
        Transform transform = new Transform("Zoom");
        transform.setFriendlyName("Zoom");
        transform.setShared(false);
        
        TransformAllowedValueRange range = new TransformAllowedValueRange();
        range.setInactiveValue("100");
        range.setUnit("pct");
        range.setMinimum("1");
        range.setMaximum("400");
        range.setStep("20");
        transform.setAllowedValueRange(range);
        transformList.addTransform(transform);

        // Volume
        transform = new Transform("Volume");
        transform.setFriendlyName("Volume");
        transform.setShared(false);
        
        range = new TransformAllowedValueRange();
        range.setInactiveValue("50");
        range.setMinimum("0");
        range.setMaximum("100");
        range.setStep("1");
        transform.setAllowedValueRange(range);
        transformList.addTransform(transform);

        return transformList;
    }

    private TransformSettings getTransformSettings() {
        return new TransformSettings();
    }

    public boolean actionGetVolume(Action action) {

        // A missing Channel argument, or any channel other than Master, gives 402.
        if (!"Master".equals(action.getArgumentValue("Channel")))
            return returnInvalidArgs(action);

        StateVariable volumeStateVar = getStateVariable("Volume");

        // Current volume, scaled from the player's 15-step range
        int maxVolume = Integer.parseInt(volumeStateVar.getAllowedValueRange().getMaximum());
        int volume = getPlayController().getVolume();
        if (maxVolume > 15) {
            volume = (int)((maxVolume / 15.0) * volume + 0.5);
            if (volume > maxVolume) {
                volume = maxVolume;
            }
            if (volume < 0) {
                volume = 0;
            }
            action.setArgumentValue("CurrentVolume", volume);
        } else {
            action.setArgumentValue("CurrentVolume", volume);
        }
        return true;
    }

    public boolean actionGetAllowedTransforms(Action action) {
        // This and the two getters below copy the related state variable's current value into the
        // output argument.
        return action.setArgumentValueFromRelatedStateVariable("CurrentAllowedTransformSettings");
    }

    public boolean actionGetAllAvailableTransforms(Action action) {
        return action.setArgumentValueFromRelatedStateVariable("AllAllowedTransformSettings");
    }

    public boolean actionGetTransforms(Action action) {
        return action.setArgumentValueFromRelatedStateVariable("CurrentTransformValues");
    }

    public boolean actionSetTransforms(Action action) {
        String transformSettingsText = action.getArgumentValue("DesiredTransformValues");
        // A missing argument fails without setting an error status.
        if (transformSettingsText == null) {
            return false;
        }

        Parser parser = UPnP.getXMLParser();
        try {
            // The XML root must be a transform settings node holding at least one transform. Only
            // the first transform is validated and applied; any others are ignored.
            Node transformSettingNode = parser.parse(transformSettingsText);
            if (!TransformSettings.isTransformSettingsNode(transformSettingNode)) {
                return false;
            }
            TransformSettings transformSettings = new TransformSettings(transformSettingNode);
            if (transformSettings.getTransformNNodes() < 1) {
                return false;
            }
            Transform transform = transformSettings.getTransform(0);
            if (!isValidTransform(transform)) {
                return false;
            }
            // The transform is recorded before the player is asked to apply it. The record is kept
            // even if execTransform fails, because its result is not checked.
            mTransformSettings.addOrUpdateTransform(transform);
            getPlayController().execTransform(new TransformItem(transform));
            return true;
        } catch (ParserException e) {
        }
        return false;
    }

    /**
     * The transform's name must exist in mTransformList. It is accepted as soon as one of its
     * values passes isValidValue, even if other values fail; no values at all, or an unknown name,
     * means rejection.
     */
    private boolean isValidTransform(Transform transform) {
        if (mTransformList != null) {
            Transform validTransform = mTransformList.getTransform(transform.getTransformName());
            if (validTransform != null) {
                List<TransformValue> transformValues = transform.getTransformValueList();
                if (transformValues == null) {
                    return false;
                }
                int nValues = transformValues.size();
                for (int n = 0; n < nValues; n++) {
                    TransformValue value = transformValues.get(n);
                    if (validTransform.isValidValue(value.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean actionSetMute(Action action) {
        if (!"Master".equals(action.getArgumentValue("Channel"))) {
            return returnInvalidArgs(action);
        }
        String desiredMuteText = action.getArgumentValue("DesiredMute");
        boolean desiredMute;
        // Accepts "1", "yes" and "true" for on and "0", "no" and "false" for off, with the words
        // compared case-insensitively. Anything else, including a missing value, gives 402.
        if ("1".equals(desiredMuteText)
                || "yes".equalsIgnoreCase(desiredMuteText)
                || "true".equalsIgnoreCase(desiredMuteText)) {
            desiredMute = true;
        } else if ("0".equals(desiredMuteText)
                || "no".equalsIgnoreCase(desiredMuteText)
                || "false".equalsIgnoreCase(desiredMuteText)) {
            desiredMute = false;
        } else {
            return returnInvalidArgs(action);
        }
        boolean isOk = getPlayController().setMute(desiredMute);
        if (isOk) {
            // The state variable changes only when the player accepted the change, so the
            // LastChange event matches the player.
            setStateVariable("Mute", desiredMute ? 1 : 0);
        }
        return isOk;
    }

    public boolean actionSetVolume(Action action) {
        
        try {
            if (!"Master".equals(action.getArgumentValue("Channel"))) {
                return returnInvalidArgs(action);
            }
    
            // Volume requested
            String desiredVolumeText = action.getArgumentValue("DesiredVolume");
            if (StringUtils.isEmptyObj(desiredVolumeText)) {
                return returnInvalidArgs(action);
            }
    
            // coef maps the UPnP range onto the Android music stream's range. Example: a maximum
            // of 100 with a stream maximum of 15 gives a coef of 6.667. When the stream maximum is
            // not smaller, or is 0, coef stays 1 and values pass unscaled.
            int maxVolume = Integer.parseInt(getStateVariable("Volume").getAllowedValueRange().getMaximum());
            double coef = 1.0d;
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            int audioManagerMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume > audioManagerMaxVolume && audioManagerMaxVolume > 0) {
                coef = (double) maxVolume / audioManagerMaxVolume;
            }
    
            // Test volume requested
            int desiredVolumeInt = Integer.parseInt(desiredVolumeText);
            // An out-of-range request gives 402 before the player is touched.
            if ((desiredVolumeInt < 0) || (desiredVolumeInt > maxVolume)) {
                return returnInvalidArgs(action);
            }
    
            // Update value
            boolean isOk = getPlayController().adjustVolume((int)((desiredVolumeInt / coef) + 0.5));
            if (isOk) {
                // The state variable keeps the requested UPnP-scale value, not the player step.
                setStateVariable("Volume", desiredVolumeInt);
            }
            return isOk;
        } catch (NumberFormatException e) {
            // Non-numeric desired or maximum values give 402. Any other exception returns false
            // with no status set.
            return returnInvalidArgs(action);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean actionGetMute(Action action) {
        if (!"Master".equals(action.getArgumentValue("Channel"))) {
            return returnInvalidArgs(action);
        }
        int isMute = 0;
        int volume = getPlayController().getVolume();
        // At player volume 0, the stored Mute state variable is reported instead of the player's
        // flag; otherwise the player's isMute decides.
        if (volume == 0) {
            String value = getStateVariableValue("Mute");
            isMute = "1".equals(value) ? 1 : 0;
            action.setArgumentValue("CurrentMute", isMute);
        } else {
            isMute = getPlayController().isMute() ? 1 : 0;
            action.setArgumentValue("CurrentMute", isMute);
        }
        
        return true;
    }

    private boolean returnInvalidArgs(Action action) {
        // 402 is the UPnP Invalid Args error; callers return this false as the action result.
        action.setStatus(402, "Invalid Args");
        return false;
    }

    public IPlayController getPlayController() {
        // The cast assumes the service belongs to a MediaRenderer device; any other device type
        // throws ClassCastException here.
        return ((MediaRenderer)dlnaDevice).getPlayController();
    }
}
