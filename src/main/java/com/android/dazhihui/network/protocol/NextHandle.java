package com.android.dazhihui.network.protocol;

/**
 * A callback handed to a loader: invokeNextHandle runs with the loaded value. The owner is the
 * screen that registered it.
 */
public abstract class NextHandle {
    protected final Object owner;

    public NextHandle(Object owner) {
        this.owner = owner;
    }

    public abstract void invokeNextHandle(Object param);
}
