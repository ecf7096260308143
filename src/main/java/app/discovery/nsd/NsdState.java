package app.discovery.nsd;

import android.net.nsd.NsdManager;

import java.util.HashMap;

/**
 * One NSD discovery's state: the service type searched for, its NsdManager and the TXT records of
 * the last resolve.
 */
public final class NsdState {
    public String serviceType;
    public NsdManager nsdManager;
    public HashMap<String, String> records;
}
