/*
 * Runs a four-step self test for SelfTestActivity. startChecks builds network, location, account
 * and work status tasks with indices 0 to 3, and runChecks submits them plus a finish notifier to
 * an executor. Each CheckTask reports ready when built, then reports start and success or failure
 * through the handler, so activity callbacks run on the handler's thread. The activity is held
 * weakly and checked with canContinue before each callback. The lxApi and handler fields are
 * shared with the account check's request.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.torsavio.module.basecommon.LxApi;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.bralevex.library.baselibrary.utils.GlobalTool;
import com.bralevex.library.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class SelfTestPresenter {
    private final static String TAG = "SelfTestPresenter";
    LxApi lxApi;
    Handler handler;
    ExecutorService executor;
    Runnable networkTask;
    Runnable locationTask;
    Runnable workStatusTask;
    Runnable accountTask;
    /**
     * A weak reference lets the activity be collected while tasks are pending, so every use checks
     * get() for null first.
     */
    WeakReference<SelfTestActivity> activityRef;

    public SelfTestPresenter(LxApi lxApi, Handler handler, SelfTestActivity activity) {
        this.lxApi = lxApi;
        this.handler = handler;
        activityRef = new WeakReference<>(activity);
        // How the tasks interleave depends on this executor. With one thread they run in
        // submission order; with more threads they overlap.
        executor = GlobalTool.INSTANCE.getExecutor(TAG);
    }

    private void createWorkStatusTask() {
        if(activityRef.get() != null && activityRef.get().canContinue()) {
            workStatusTask = new WorkStatusCheckTask(this, 3, handler, activityRef.get());
        }
    }

    private void createNetworkTask() {
        if(activityRef.get() != null && activityRef.get().canContinue()) {
            networkTask = new NetworkCheckTask(this, 0, handler, activityRef.get());
        }
    }

    private void createLocationTask() {
        // Unlike the other creators, this one builds the task without checking the activity. The
        // CheckTask constructor still guards its ready callback.
        locationTask = new LocationCheckTask(this, 1, handler, activityRef.get());
    }

    private void createAccountTask() {
        if(activityRef.get() != null && activityRef.get().canContinue()) {
            accountTask = new AccountCheckTask(this, 2, handler, activityRef.get());
        }
    }

    /**
     * Base class for the four checks. Subclasses supply check(), which runs on the executor thread
     * and may block, and run() wraps it in start and result callbacks posted to the handler.
     */
    abstract class CheckTask implements Runnable {
        private WeakReference<SelfTestActivity> activityRef;

        private int index;
        private Handler handler;

        public CheckTask(int index, Handler handler, SelfTestActivity activity) {
            this.index = index;
            this.handler = handler;
            activityRef = new WeakReference<>(activity);

            // Reports ready right away on the thread that builds the task, which in startChecks is
            // the caller's thread.
            if(activityRef.get() != null && activityRef.get().canContinue()) {
                activityRef.get().onCheckReady(this.index);
            }
        }

        abstract boolean check();

        @Override
        public void run() {
            final long start = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(activityRef.get() != null && activityRef.get().canContinue()) {
                        activityRef.get().onCheckStart(index);
                    }
                }
            });
            // Must not run on the handler's thread: AccountCheckTask blocks here until a request
            // it posted to that handler completes.
            final boolean checkResult = check();
            long timeInterval = System.currentTimeMillis() - start;
            // Pads short checks. A check taking 500 ms then sleeps a full 2000 ms, finishing about
            // 2500 ms after start; a check taking 2500 ms doesn't sleep.
            if(timeInterval < 2000) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            }
            // The result is captured before posting, and the activity is checked again because it
            // may have closed during the check and the pause.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(activityRef.get() != null && activityRef.get().canContinue()) {
                        if(checkResult) {
                            activityRef.get().onCheckSuccess(index);
                        }
                        else {
                            activityRef.get().onCheckFailed(index);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the four tasks once they were created; if the activity is gone or can't continue, a
     * task stays null, so nothing runs.
     */
    public void runChecks() {
        if(activityRef.get() == null || !activityRef.get().canContinue()) {
            return;
        }
        activityRef.get().onSelfTestStart();
        executor.execute(networkTask);
        executor.execute(locationTask);
        executor.execute(accountTask);
        executor.execute(workStatusTask);
        // Submitted after the four checks, so onSelfTestFinish follows their results only when the
        // executor runs tasks one at a time in order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(activityRef.get() != null && activityRef.get().canContinue()) {
                            activityRef.get().onSelfTestFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * The tasks must exist before runChecks submits whatever the fields hold. Calling runChecks
     * again reuses the same task objects without new ready callbacks.
     */
    public void startChecks() {
        createNetworkTask();
        createLocationTask();
        createAccountTask();
        createWorkStatusTask();
        runChecks();
    }
}
