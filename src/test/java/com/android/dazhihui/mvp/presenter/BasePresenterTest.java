/*
 * Checks how BasePresenter handles the Disposable requests a presenter holds. Stop cancels every
 * held request in the order added, detach releases them and drops the model, and a presenter used
 * after detach collects a new set. A stub screen with empty callbacks stands in for the view, and
 * each test request logs its cancel or release into a shared list so that the order can be
 * asserted.
 */
package com.android.dazhihui.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.request.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BasePresenterTest {

    /**
     * Every callback is empty: the tests only need a model to attach and then see cleared.
     */
    static class Screen implements BaseModel {
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void displayDialog(String message) { }
        @Override public void showMsg(String message) { }
        @Override public void showMsg(int resId) { }
    }

    /** A presenter as the trade screens make them: each request it sends is held until the screen goes. */
    static class QueryPresenter extends BasePresenter<Screen> {
        void send(Disposable request) {
            addDisposable(request);
        }

        /**
         * Exposes the protected model field so that a test can see detach set it to null.
         */
        Screen screen() {
            return model;
        }
    }

    /**
     * Records each cancel and release under its name in the list shared by all requests of a test,
     * giving one ordered log.
     */
    static class Request implements Disposable {
        final List<String> calls;
        final String name;

        Request(List<String> calls, String name) {
            this.calls = calls;
            this.name = name;
        }

        @Override public void release() { calls.add("release " + name); }
        @Override public void cancel() { calls.add("cancel " + name); }
    }

    @Test
    public void stopCancelsRequestsAndDetachReleasesThem() {
        List<String> calls = new ArrayList<>();
        QueryPresenter presenter = new QueryPresenter();
        presenter.setModel(new Screen());
        presenter.send(new Request(calls, "a"));
        presenter.send(new Request(calls, "b"));

        presenter.stop();
        assertEquals(List.of("cancel a", "cancel b"), calls);

        // Detach releases the same requests that stop cancelled, so stop did not empty the held
        // set.
        presenter.detach();
        assertEquals(List.of("cancel a", "cancel b", "release a", "release b"), calls);
        assertNull(presenter.screen());
    }

    @Test
    public void requestsAfterDetachStartAFreshSet() {
        List<String> calls = new ArrayList<>();
        QueryPresenter presenter = new QueryPresenter();
        presenter.send(new Request(calls, "a"));
        presenter.detach();
        // The second detach releases only b, so the first detach emptied the set rather than
        // keeping a.
        presenter.send(new Request(calls, "b"));
        presenter.detach();
        assertEquals(List.of("release a", "release b"), calls);
    }

    @Test
    public void presenterWithoutRequestsStopsAndDetaches() {
        // No model is set and no request is held, yet stop and detach must both pass without
        // throwing.
        QueryPresenter presenter = new QueryPresenter();
        presenter.stop();
        presenter.detach();
    }
}
