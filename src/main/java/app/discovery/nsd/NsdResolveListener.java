/*
 * Builds a Sink from a resolved NSD service and adds it to SinkMgr. TXT attributes are decoded
 * into the shared state.records map. If a sink with the same "code" record already exists, the
 * service is skipped. Otherwise the sink gets its name, host address, type, cmd port and the
 * service name as its tag, plus file and ctrl ports when they parse. Resolve failures are logged,
 * and known error codes get a second line with their name.
 */
package app.discovery.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.fenvinia.model.Sink;
import com.fenvinia.model.SinkMgr;

import java.util.HashMap;
import java.util.Map;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    public final NsdState state;

    public NsdResolveListener(NsdState state) {
        this.state = state;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        String message = "";
        Log.e("NsdClient", "onResolveFailed()  = [" + serviceInfo + "], errorCode = [" + errorCode + "]");
        // Only the three listed codes get the named second log line; any other code returns after
        // the first log.
        switch (errorCode) {
            case NsdManager.FAILURE_ALREADY_ACTIVE:
                message = "FAILURE_ALREADY_ACTIVE";
                break;
            case NsdManager.FAILURE_INTERNAL_ERROR:
                message = "FAILURE_INTERNAL_ERROR";
                break;
            case NsdManager.FAILURE_MAX_LIMIT:
                message = "FAILURE_MAX_LIMIT";
                break;
            default:
                return;
        }
        Log.e("NsdClient", message);
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        Log.w("NsdClient", "onServiceResolved() called " + serviceInfo.getServiceName());
        Map<String, byte[]> attributes = serviceInfo.getAttributes();
        if (null == attributes || attributes.isEmpty()) return;
        // TXT records are collected into the shared map held by the state
        HashMap<String, String> map = state.records;
        // The map lives in the shared state and is cleared on every resolve, so it holds only the
        // most recent service's records.
        map.clear();
        String value;
        for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
            // Decodes the bytes with the platform default charset.
            value = new String(entry.getValue(), 0, entry.getValue().length);
            map.put(entry.getKey(), value);
        }
        Log.d("NsdHelper", "onSuccess() nsdServiceInfo = [" + serviceInfo + "], map = [" + map + "]");
        try {
            // Duplicates are detected by the "code" record alone, so a known code is ignored even
            // if its host or ports differ.
            if (SinkMgr.get().isExist(map.get("code"))) {
                return;
            }
            // The "type" and "cmd" records are required. If either is missing, parseInt(null)
            // throws NumberFormatException, the outer catch logs it, and no sink is added. For
            // example, a "type" of "2" gives type 2.
            Sink sink = new Sink(map.get("code"), map.get("name"), serviceInfo.getHost().getHostAddress(),
                    Integer.parseInt(map.get("type")), false);
            sink.setTag(serviceInfo.getServiceName());
            sink.setCmdPort(Integer.parseInt(map.get("cmd")));
            sink.setFromMdns(true);
            // The "file" and "ctrl" ports are optional, and the sink is still added if they fail
            // to parse. Both are in one try block, so a bad "file" also leaves "ctrl" unset.
            try {
                sink.setFilePort(Integer.parseInt(map.get("file")));
                sink.setControlPort(Integer.parseInt(map.get("ctrl")));
            } catch (Exception e) {
                Log.e("NsdHelper", "err get file ctrl");
            }
            SinkMgr.get().add(sink);
        } catch (Exception e) {
            Log.e("NsdHelper", "parseMessage: [" + e.getMessage());
        }
    }

}
