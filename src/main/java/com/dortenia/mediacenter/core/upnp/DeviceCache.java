/*
 * Keeps one process-wide list of root devices, with no two sharing a UDN, and looks devices up by
 * UDN through each root's tree of nested devices. getInstance creates the single instance lazily,
 * using double-checked locking on a volatile field. Every method that reads or changes the list
 * holds the instance lock, either directly or by delegating to a method that does. The
 * getDeviceList methods return a new DeviceList, so callers iterate a copy of the references.
 */
package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceCache
{
    /**
     * Holds only the devices passed to addDevice; nested devices are reached through each root's
     * own getDeviceList.
     */
    private volatile List<Device> mDeviceList = new ArrayList<Device>();

    private static volatile DeviceCache instance;

    private DeviceCache()
    {

    }

    /**
     * Searches depth-first: each child is compared before its own children are searched, and the
     * first match is returned, or null if there is none.
     */
    private Device getDeviceFromChild(Device d, String udn)
    {
        Device subdev = null;
        Device dev = null;

        Vector devList = d.getDeviceList();
        for (int i = 0; i < devList.size(); i++)
        {
            subdev = (Device) devList.get(i);

            if (subdev.getUDN().equals(udn))
                return subdev;

            dev = getDeviceFromChild(subdev, udn);
            if (dev != null)
                return dev;
        }
        return null;
    }

    public static DeviceCache getInstance()
    {
        if (null == instance)
        {
            synchronized (DeviceCache.class)
            {
                if (null == instance)
                {
                    instance = new DeviceCache();
                }
            }
        }
        return instance;
    }

    /**
     * A device whose UDN is already among the roots is rejected with false. hasDevice takes the
     * same lock again, which is allowed because Java monitors are reentrant.
     */
    public synchronized boolean addDevice(Device dev)
    {
        if (hasDevice(dev))
        {
            return false;
        }
        return mDeviceList.add(dev);
    }

    /**
     * Returns true if at least one device was added. Each added device is in the list before the
     * next check, so a UDN repeated within devList is added once. A null or empty list returns
     * false.
     */
    public synchronized boolean addDevice(List<Device> devList)
    {
        boolean added = false;
        if (devList != null && !devList.isEmpty())
        {
            for (Device dev : devList)
            {
                if (!hasDevice(dev))
                {
                    added = true;
                    mDeviceList.add(dev);
                }
            }
            return added;
        }
        return false;
    }

    public synchronized void clearCache()
    {
        mDeviceList.clear();
    }

    public Device getDeviceByItem(DeviceItem item)
    {
        if (item == null)
        {
            return null;
        }
        return getDeviceByUDN(item.getUdn());
    }

    /**
     * Each root is compared first and then searched through its subtree, and the first root whose
     * tree holds the UDN wins. With roots A (child B) and C, looking up B's UDN checks A, finds B
     * under A, and never reaches C.
     */
    public synchronized Device getDeviceByUDN(String udn)
    {
        Device rootDevice = null;

        for (Device dev : mDeviceList)
        {
            if (dev.getUDN().equals(udn))
            {
                rootDevice = dev;
            }
            else
            {
                rootDevice = null;
            }

            if (rootDevice == null)
            {
                rootDevice = getDeviceFromChild(dev, udn);
                if (rootDevice != null)
                {
                    return rootDevice;
                }
                else
                {
                    continue;
                }
            }
            return rootDevice;
        }
        return null;
    }

    public synchronized DeviceList getDeviceList()
    {
        DeviceList deviceList = new DeviceList();
        for (int i = 0; i < mDeviceList.size(); i++)
        {
            deviceList.add(mDeviceList.get(i));
        }
        return deviceList;
    }

    /**
     * Compares only root devices, by exact type string, so nested devices of that type are not
     * returned.
     */
    public synchronized DeviceList getDeviceList(String deviceType)
    {
        DeviceList deviceList = new DeviceList();
        for (Device device : mDeviceList)
        {
            if (device.getDeviceType().equals(deviceType))
            {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    public boolean hasDevice(Device device)
    {
        if (device == null)
        {
            return false;
        }
        return hasDevice(device.getUDN());
    }

    /**
     * A null UDN gives false. Only roots are checked, and the comparison is written so that a root
     * with a null UDN does not throw.
     */
    public boolean hasDevice(String udn)
    {
        synchronized (this)
        {
            if (udn != null)
            {
                for (int i = 0; i < mDeviceList.size(); i++)
                {
                    Device dev = mDeviceList.get(i);
                    if (udn.equals(dev.getUDN()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Removes only the first root with the same UDN; nested devices cannot be removed this way,
     * and device must not be null.
     */
    public boolean removeDevice(Device device)
    {
        synchronized (this)
        {
            for (int i = 0; i < mDeviceList.size(); i++)
            {
                Device dev = mDeviceList.get(i);
                if (dev.getUDN().equals(device.getUDN()))
                {
                    mDeviceList.remove(i);
                    return true;
                }
            }
            return false;
        }
    }
}
