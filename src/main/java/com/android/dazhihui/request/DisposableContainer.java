/*
 * Collects one presenter's disposables: stopAll cancels each but keeps it, while disposeAll
 * releases each and empties the list so later calls reach nothing.
 */
package com.android.dazhihui.request;

import java.util.ArrayList;
import java.util.List;

/** The disposables of one presenter. */
public class DisposableContainer {
    private final List<Disposable> items = new ArrayList<>();

    public void add(Disposable disposable) {
        // Null is dropped here, so neither loop meets one.
        if (disposable != null) {
            this.items.add(disposable);
        }
    }

    public void stopAll() {
        for (Disposable d : this.items) {
            d.cancel();
        }
    }

    public void disposeAll() {
        for (Disposable d : this.items) {
            d.release();
        }
        this.items.clear();
    }
}
