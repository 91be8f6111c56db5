/*
 * Holds one memo's id, title, body, created and updated times in milliseconds and pin value, and
 * supplies the id, time and category that TagAttachableObject asks for. Everything but the pin is
 * fixed at construction; the pin changes through setPin_ after the database reports a new value.
 */
package com.valvirel.watasiha.normalmemo.List;

import com.valvirel.watasiha.normalmemo.tag.TagAttachableObject;

public class MemoData extends TagAttachableObject {
    private int id_ = 0;
    private String title_ = "";
    private String body_ = "";

    private long created_time_ms_ = 0L;
    private long updated_time_ms_ = 0L;
    // 0:false 0じゃない:true
    private long pin_ = 0L;

    public MemoData(int id, String title, String body, long created_time_ms, long updated_time_ms, long pin) {
        id_ = id;
        title_ = title;
        body_ = body;

        created_time_ms_ = created_time_ms;
        updated_time_ms_ = updated_time_ms;

        pin_ = pin;
    }

    public int getId_() { return id_; }
    public String getTitle_() { return title_; }
    public String getBody_() { return body_; }
    public long getCreated_time_() { return created_time_ms_; }
    public long getUpdated_time_() { return updated_time_ms_; }
    public long getPin_() { return pin_; }
    public void setPin_(long pin) {
        pin_ = pin;
    }

    /**
     * Answers the tag base class with the creation time, not the update time.
     */
    @Override
    public long getTime() {
        return getCreated_time_();
    }

    @Override
    public int getId() {
        return id_;
    }

    /**
     * Always 0 for memos.
     */
    @Override
    public int getCategoryId() {
        return 0;
    }
}
