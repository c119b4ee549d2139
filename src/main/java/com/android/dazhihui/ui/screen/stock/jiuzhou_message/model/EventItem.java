/*
 * Holds one event entry: id, title, summary, an enabled flag, a reflective Method handler, a
 * priority and a loaded flag. Every field except summary and loaded has a plain getter and setter;
 * summary can only be read, so it stays null here. loaded starts false.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.model;

import java.lang.reflect.Method;

public class EventItem {
    private int id;
    private String title;
    private String summary;
    private boolean enabled;
    /**
     * Kept as a java.lang.reflect.Method, so calling it needs Method.invoke with a target and
     * arguments supplied by the caller.
     */
    private Method handler;
    private int priority; // 优先级
    private boolean loaded = false;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSummary() {
        return summary;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public Method getHandler() {
        return handler;
    }
    public void setHandler(Method handler) {
        this.handler = handler;
    }
    public int getPriority() {
        return priority;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
