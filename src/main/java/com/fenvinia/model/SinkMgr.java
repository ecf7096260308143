/*
 * Process-wide registry of known sinks, reached through get() and backed by a
 * CopyOnWriteArrayList, so the loops here can remove entries mid-iteration without a
 * ConcurrentModificationException because each loop walks a snapshot. Each change made by add or
 * the remove methods broadcasts UPDATE_SINK using the context stored by init, so init should run
 * before those calls. Codes are kept unique and a newly added sink replaces any entry with the
 * same host. Entries age by updateTime, and removeDead drops those not found through mDNS once
 * they go unseen for more than 16 seconds.
 */
package com.fenvinia.model;

import android.content.Context;
import android.util.Log;

import com.fenvinia.util.Action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinkMgr {
    private static final String TAG = "SinkMgr";
    /**
     * Holder idiom: the JVM creates the instance only when get() first touches this class.
     */
    private final static class SinkMgrHolder {
        static SinkMgr instance = new SinkMgr();
    }
    public static SinkMgr get(){
        return SinkMgrHolder.instance;
    }

    private SinkMgr() {}

    private Context context;
    private Sink current;

    private final List<Sink> sinkList = new CopyOnWriteArrayList<>();

    /**
     * A sink whose code is already listed is rejected with no broadcast, but isExist refreshes the
     * stored entry's timestamp. Otherwise any entries on the same host are dropped first (which
     * may broadcast once) and the new sink is stamped, appended and broadcast again.
     */
    public boolean add(Sink sink) {
        if (isExist(sink.getCode())) {
            return false;
        }
        removeByHost(sink.getHost());
        sink.setUpdateTime(System.currentTimeMillis());
        sinkList.add(sink);
        Log.d(TAG, "addSink = [" + sink.toString() + "]");
        notifyDataSetChanged();
        return true;
    }

    /**
     * Does not broadcast, so listeners keep showing old entries until the next change.
     */
    public void clear(){
        sinkList.clear();
    }

    public Sink getCurrent() {
        return current;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the current list size.
     */
    public Sink getSink(int index) {
        return sinkList.get(index);
    }

    public Sink getSinkByCode(String code) {
        for (Sink l : sinkList) {
            if (l.getCode().equals(code)) {
                return l;
            }
        }
        return null;

    }

    public Sink getSinkByHost(String host) {
        for (Sink l : sinkList) {
            if (l.getHost().equals(host)) {
                return l;
            }
        }
        return null;

    }

    /**
     * Returns the live list rather than a copy, so callers' changes bypass the timestamps and
     * broadcasts.
     */
    public List<Sink> getSinkList() {
        return sinkList;
    }

    public void init(Context context){
        this.context = context;
    }

    /**
     * Besides answering, this marks a matching sink as seen now, which keeps it from removeDead;
     * add relies on this to refresh a receiver that is reported again.
     */
    public boolean isExist(String code) {
        for (Sink l : sinkList) {
            if (l.getCode().equals(code)) {
                l.setUpdateTime(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    public void notifyDataSetChanged() {
        Action.broadcast(context, Action.UPDATE_SINK);
    }

    /**
     * Removes every entry on the host, not only the first, and broadcasts once at most.
     */
    public void removeByHost(String host) {
        Log.d(TAG, "removeByHost() called with: host = [" + host + "]");
        boolean hasRemoved = false;
        for (Sink s : sinkList) {
            if (s.getHost().equals(host)) {
                sinkList.remove(s);
                hasRemoved = true;
            }
        }
        if (hasRemoved) {
            notifyDataSetChanged();
        }
    }

    public void removeByTag(String tag) {
        Log.d(TAG, "removeByTag() called with: tag = [" + tag + "]");
        boolean hasRemoved = false;
        for (Sink s : sinkList) {
            // Calling equals on the argument lets stored sinks with a null tag simply not match.
            if (tag.equals(s.getTag())) {
                sinkList.remove(s);
                hasRemoved = true;
            }
        }
        if (hasRemoved) {
            notifyDataSetChanged();
        }

    }

    /**
     * Example: a sink stamped at 10,000 ms is removed at now = 26,001 (16,001 > 16,000) but kept
     * at now = 26,000. Sinks with fromMdns set are never aged out here.
     */
    public boolean removeDead() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Sink l : sinkList) {
            if (!l.isFromMdns() && now - l.getUpdateTime() > 16 * 1000) {
                Log.d(TAG, "removeDead()  " + l.getName() );
                sinkList.remove(l);
                changed = true;
            }
        }
        if (changed)
            notifyDataSetChanged();
        return changed;
    }

    /**
     * Only stores the reference; the sink need not be in the list.
     */
    public void setCurrent(Sink current) {
        Log.d(TAG, "setCurrent()   [" + current + "]");
        this.current = current;
    }
}
