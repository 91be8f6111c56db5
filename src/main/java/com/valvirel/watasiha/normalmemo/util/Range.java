/*
 * Holds a pair of millisecond timestamps, a small and a big endpoint, readable by name or by index
 * through get and set. The Calendar setters snap to whole seconds. For example, 1234567 ms gives
 * small 1234000 and big 1234999, so a range built from two Calendar times covers every millisecond
 * of both end seconds.
 */
package com.valvirel.watasiha.normalmemo.util;

import java.util.Calendar;

public class Range {
    private long endpoint_big;
    private long endpoint_small;

    public long getEndpoint_big() {
        return endpoint_big;
    }

    public void setEndpoint_big(long endpoint_big) {
        this.endpoint_big = endpoint_big;
    }

    public long getEndpoint_small() {
        return endpoint_small;
    }

    public void setEndpoint_small(long endpoint_small) {
        this.endpoint_small = endpoint_small;
    }

    public Range() {
    }

    public Range(long endpoint_small, long endpoint_big) {
        set(endpoint_small, endpoint_big);
    }

    private void set(long endpoint_small, long endpoint_big) {
        setEndpoint_small(endpoint_small);
        setEndpoint_big(endpoint_big);
    }

    public void setEndpoint_small(Calendar calendar) {
        setEndpoint_small(calendar.getTime().getTime());
        setEndpoint_small(getEndpoint_small() - getEndpoint_small() % 1000);//000 から 999 でスタート
    }

    public void setEndpoint_big(Calendar calendar) {
        setEndpoint_big(calendar.getTime().getTime());
        setEndpoint_big(getEndpoint_big() - getEndpoint_big() % 1000 + 999);//000 から 999 でスタート
    }

    /**
     * Index 0 selects the small endpoint; any other index selects the big one.
     */
    public void set(int i, long t) {
        if (i == 0) {
            setEndpoint_small(t);
        } else {
            setEndpoint_big(t);
        }
    }

    public long get(int i) {
        if (i == 0) {
            return getEndpoint_small();
        }
        return getEndpoint_big();
    }
}
