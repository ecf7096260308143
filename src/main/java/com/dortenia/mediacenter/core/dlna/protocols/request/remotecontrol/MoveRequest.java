/*
 * Wraps a remote-control Move action whose arguments are an action code and the X and Y movement
 * amounts, stored through the base request's argument setters. post() sends the action through one
 * cached ActionRequest whose method is CTRL. Code 0, or the first post, builds a new request, and
 * later posts reuse it. Code 1 sends with postNotResponse(false) and every other code sends with
 * true. The returned response only reports whether an action was present, not what the peer
 * answered.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol.MoveResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/**
 * DLNA RemoteControl.Move请求的封装
 */
public class MoveRequest extends BaseActionRequest
{
    /**
     * Stays null until the first post that has an action, then is reused by later posts from this
     * object.
     */
    private ActionRequest mActionRequest;
    
    /**
     * RemoteControl.Move请求的构造函数
     * @param device 执行action的设备,非null
     */
    public MoveRequest(Device device)
    {
        super(device, "Move");
    }
    
    /**
     * RemoteControl.Move请求的构造函数
     * @param action 需要执行的action,非null
     */
    public MoveRequest(Action action)
    {
        super(action);
    }
    
    /**
     * RemoteControl.Move请求的构造函数
     * @param udn 执行action的设备的 UDN,非null
     */
    public MoveRequest(String udn)
    {
        super(udn, "Move");
    }
    
    @Override
    protected BaseActionResponse createResponse()
    {
        return new MoveResponse();
    }
    
    /**
     * 获得形成该次请求的操作方式，动作代码
     * @return 动作代码，为0时新建控制请求，为1时以非保持方式发送
     */
    public int getActionCode()
    {
        return this.getArgumentIntegerValue("Action");
    }
    
    /**
     * 获得X轴的移动量
     * @return X轴的移动量
     */
    public float getMoveX()
    {
        // An argument value that cannot be read as a float makes parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(this.getArgumentValue("MoveX"));
    }
    
    /**
     * 获得Y轴的移动量
     * @return Y轴的移动量
     */
    public float getMoveY()
    {
        return Float.parseFloat(this.getArgumentValue("MoveY"));
    }
    
    /**
     * 发送RemoteControl.Move请求的方法
     * @return 消息的回复
     */
    @Override
    public BaseActionResponse post()
    {
        BaseActionResponse moveResponse = createResponse();
        if (null != getAction())
        {
            // A first post makes the control request whatever its action code.
            if (0 == getActionCode() || null == mActionRequest)
            {
                mActionRequest = new ActionRequest();
                mActionRequest.setMethod("CTRL");
            }
            // The argument list is read again on every post, so a reused request carries the
            // latest Action, MoveX and MoveY values.
            mActionRequest.setRequest(getAction(), getAction().getInputArgumentList());
            
            // Example: a first post with code 5 creates the request and sends with true; a later
            // post with code 1 reuses that request and sends with false.
            if (1 == getActionCode())
            {
                mActionRequest.postNotResponse(false);
            }
            else
            {
                mActionRequest.postNotResponse(true);
            }
            // Success is set as soon as the send call returns; no reply is read here.
            moveResponse.setSuccessed(true);
        }
        else
        {
            moveResponse.setSuccessed(false);
        }
        return moveResponse;
    }
    
    /**
     * 设置动作代码
     * @param actionCode 动作代码，为0时新建控制请求，为1时以非保持方式发送
     */
    public void setActionCode(int actionCode)
    {
        setArgumentValue("Action", actionCode);
    }
    
    /**
     * 设置移动量X的值
     * @param value X的值
     */
    public void setMoveX(float value)
    {
        // Stored as text so getMoveX can parse it back; for example, 1.5f is stored as "1.5".
        setArgumentValue("MoveX", Float.toString(value));
    }
    
    /**
     * 设置移动量Y的值
     * @param value Y的值
     */
    public void setMoveY(float value)
    {
        setArgumentValue("MoveY", Float.toString(value));
    }
}
