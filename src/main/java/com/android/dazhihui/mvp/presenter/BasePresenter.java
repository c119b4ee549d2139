/*
 * Holds the model and the pending requests for a presenter. Subclasses register work through
 * addDisposable. stop() halts everything registered, and detach() disposes all of it and drops
 * both the container and the model.
 */
package com.android.dazhihui.mvp.presenter;

import com.android.dazhihui.request.Disposable;
import com.android.dazhihui.request.DisposableContainer;
import com.android.dazhihui.base.view.BaseModel;

/**
 * Presenter的基类.
 */

public abstract class BasePresenter<T extends BaseModel> implements Presenter<T> {
    protected DisposableContainer disposables = null;
    protected T model;

    /**
     * The container is created on first use, so a presenter that never registers work never
     * allocates one. After detach() it is null again, and the next call starts a fresh container.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new DisposableContainer();
        }
        disposables.add(disposable);
    }

    public void setModel(T model) {
        this.model = model;
    }

    @Override
    public void detach() {
        if (disposables != null) {
            disposables.disposeAll();
            disposables = null;
        }
        model = null;
    }

    @Override
    public void stop() {
        if (disposables != null) {
            disposables.stopAll();
        }
    }
}
