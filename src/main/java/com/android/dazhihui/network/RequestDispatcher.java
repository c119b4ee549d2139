/*
 * Runs one background worker that takes queued request tasks in arrival order and hands each to
 * the subclass's handleRequest. Tasks that await a response are also tracked in a second, pending
 * list capped at five. Callers queue tasks with addRequest, which restarts the worker first if it
 * has died. The worker sleeps on this object's monitor while the main queue is empty; addRequest,
 * removeRequest and removePending call notifyAll to wake it. On any loop pass that cannot dispatch
 * a task, the worker checks the oldest pending task instead and drops it once its start time plus
 * timeout has passed.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.util.Functions;
import android.os.Process;

import com.android.dazhihui.network.protocol.RequestTask;

import java.util.Vector;

/**
 * 网络请求抽象版的转发器
 */
public abstract class RequestDispatcher implements Runnable {
    /**
     * Loop condition for processQueue; the shown code only ever sets it to true.
     */
    private boolean running = true;
    private Thread workerThread = null;

    /**
     * 存放当前请求列表
     */
    private Vector<RequestTask> requestQueue;
    /**
     * 等待的请求列表
     */
    private Vector<RequestTask> pendingQueue;

    /**
     * 最大等待请求的数目
     */
    private static final int MAX_PENDING = 5;

    /**
     * 请求队列的初始化大小
     */
    private static final int QUEUE_SIZE = 255;

    /**
     * Both lists exist before the worker starts, so processQueue never sees a null queue.
     */
    public RequestDispatcher() {
        // 创建队列
        requestQueue = new Vector<>(QUEUE_SIZE);
        pendingQueue = new Vector<>(QUEUE_SIZE);

        // 启动线程
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * 添加请求
     */
    public synchronized void addRequest(RequestTask request) {
        //预防线程异常意外停止
        if (!isThreadRunning()) {
            // 服务上次运行时自动关闭,重新启动
            requestQueue.clear();
            // A dead worker leaves both lists stale, so they are emptied before the replacement
            // thread starts, and the incoming request is queued after the restart.
            pendingQueue.clear();
            running = true;
            notifyAll();
            // 处理请求队列
            workerThread = new Thread(this);
            workerThread.start();
        }
        // A null request still runs the liveness check and restart above, so addRequest(null)
        // revives the worker without queuing anything.
        if (request != null) {
            requestQueue.add(request);
            // 唤醒线程
            notifyAll();
        }
    }

    /**
     * 移除指定请求
     */
    public synchronized void removeRequest(RequestTask request) {
        // Removes the task from both lists and wakes the worker; dropping a pending entry frees a
        // slot for the next dispatch.
        if (requestQueue.contains(request))
            requestQueue.remove(request);
        if (pendingQueue.contains(request))
            pendingQueue.remove(request);
        wakeUp();
    }

    /**
     * Unlike removeRequest, a task still in requestQueue stays there and will be dispatched; only
     * its pending slot is freed.
     */
    public synchronized void removePending(RequestTask request) {
        if (pendingQueue.contains(request)) {
            pendingQueue.remove(request);
        }
        wakeUp();
    }

    /**
     * 清除网络等待的请求
     */
    public synchronized void clearPending() {
        // No notifyAll here, so a waiting worker is not woken by this call.
        pendingQueue.clear();
    }

    /**
     * 清空请求
     */
    public synchronized void clearRequests() {
        requestQueue.clear();
        pendingQueue.clear();
    }

    /**
     * 处理请求
     */
    public void processQueue() {
        while (running) {
            RequestTask request = null;
            try {
                synchronized (this) {
                    // An if rather than a while, so a wakeup from wakeUp() with an empty queue
                    // falls through to the expiry check below.
                    if (requestQueue.size() <= 0) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                Functions.printException(e);
            }

            // Dispatches only while fewer than MAX_PENDING tasks await responses. The size is
            // checked again inside the lock because another thread may have removed the task in
            // between.
            if (hasCapacity() && requestQueue.size() > 0) {
                synchronized (this) {
                    if (requestQueue.size() > 0) {
                        request = requestQueue.remove(0);
                        if (request != null) {
                            // Only tasks that expect a response take a pending slot, and isPending
                            // keeps the same request from being counted twice.
                            if (request.needsResponse() && !isPending(request)) {
                                pendingQueue.add(request);
                            }
                        }
                    }
                }
                if (request != null) {
                    try {
                        // handleRequest runs outside the lock, so adders and removers are not
                        // blocked while it works; if it throws, removeRequest drops the task from
                        // both lists.
                        handleRequest(request);
                    } catch (Exception e) {
                        Functions.printException(e);
                        removeRequest(request);
                    }
                }
                // 返回继续执行
                continue;
            }

            synchronized (this) {
                // 清除过期请求
                if (pendingQueue.size() > 0) {
                    // Only the oldest pending entry is checked on each pass. Example: a task
                    // started at 10000 ms with a 3000 ms timeout is dropped once the clock passes
                    // 13000.
                    RequestTask task = pendingQueue.get(0);
                    if (task != null) {
                        long expire = task.getStartTime() + task.getTimeout();
                        if (System.currentTimeMillis() > expire) {
                            pendingQueue.remove(task);
                        }
                    }
                }
            }
        }
    }

    /**
     * 唤醒线程
     */
    public void wakeUp() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * 处理请求
     */
    protected abstract void handleRequest(RequestTask request);

    /**
     * 判断请求是否已经等待
     */
    protected abstract boolean isPending(RequestTask request);

    /**
     * Priority 10 is Android's background thread priority, so this worker yields to the UI thread.
     */
    @Override
    public void run() { // 线程恒定等待
        // 线程优先级,低线程、高数字
        Process.setThreadPriority(10);
        // 给线程起个名字吧，便于调试
        Thread.currentThread().setName("RequestHandler");
        // Also set before the thread is started, so isThreadRunning already reports true before
        // this line runs.
        workerThread = Thread.currentThread();
        processQueue();
    }

    /**
     * True only after a thread has been assigned and has not yet ended; addRequest relies on it to
     * decide whether to restart.
     */
    private boolean isThreadRunning() {
        return workerThread != null && workerThread.isAlive();
    }

    /**
     * 判断等待的请求数是否少于上限
     */
    protected boolean hasCapacity() {
        // With MAX_PENDING at 5, a sixth task that expects a response stays in requestQueue until
        // a pending entry is removed or expires.
        return pendingQueue.size() < MAX_PENDING;
    }
}
