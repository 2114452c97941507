package com.tuya.smart.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last signature and sequence number received from each gateway, so a frame
 * that arrives twice (LAN and cloud, or a resend) is handled once.
 */
public class SequenceManager {
    /**
     * volatile is what makes the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile SequenceManager instance;
    private final Map<String, long[]> lastReceived = new HashMap<String, long[]>();

    public static SequenceManager getInstance() {
        if (instance == null) {
            synchronized (SequenceManager.class) {
                if (instance == null) {
                    instance = new SequenceManager();
                }
            }
        }
        return instance;
    }

    private SequenceManager() {
    }

    /**
     * true when this gateway's previous frame had the same signature and sequence number;
     * otherwise the pair is stored as the latest and false is returned.
     */
    public synchronized boolean isDuplicate(String gwId, int signature, int sequenceNumber) {
        // Only the latest pair per gateway is kept. For example, (5,7) then (5,8) then (5,7)
        // counts as new the third time. Locking is needed because HashMap is not thread-safe.
        long[] last = lastReceived.get(gwId);
        if (last != null && last[0] == signature && last[1] == sequenceNumber) {
            return true;
        }
        lastReceived.put(gwId, new long[]{signature, sequenceNumber});
        return false;
    }
}
