/*
 * A singleton that moves actions between the Android main thread and a pool of worker threads,
 * driven by Handler messages on the main looper. PREPARE calls onStart and forwards EXECUTE, which
 * wraps a ChainAction in an ActionRunnable and submits it to the pool. The worker posts PROCESS or
 * PROCESS_BLOCKING for steps that must run on the main thread. It posts SUCCESS, ERROR or FINISH
 * at the end, and the handler turns these into listener calls or a repeat. init or initPool must
 * run before any action reaches EXECUTE, or execute throws. One shared error filter can suppress
 * onError.
 */
package com.cytaza.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ActionManager {
    /**
     * Created on the first getInstance call.
     */
    private static ActionManager instance;
    private ThreadPoolExecutor executor;
    /**
     * Bound to the main looper, so every case below runs on the main thread in the order the
     * messages were posted, whichever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ActionRunnable.PREPARE:
                    prepare((Action) msg.obj);
                    break;
                case ActionRunnable.EXECUTE:
                    execute((Action) msg.obj);
                    break;
                case ActionRunnable.PROCESS:
                    runStep((Step) msg.obj);
                    break;
                case ActionRunnable.PROCESS_BLOCKING:
                    runBlockingStep((Step) msg.obj);
                    break;
                // onSuccess comes first. An action still in the repeat state is restarted and gets
                // no onFinish for this run.
                case ActionRunnable.SUCCESS: {
                    ChainAction action = (ChainAction) msg.obj;
                    notifySuccess(action);
                    if (action.getState() == Action.State.repeat) {
                        action.scheduleRepeat();
                    } else {
                        notifyFinish(action);
                    }
                    break;
                }
                // Errors pass through deliverResult, so the error filter can keep onError from
                // being called.
                case ActionRunnable.ERROR: {
                    ChainAction action = (ChainAction) msg.obj;
                    deliverResult(action);
                    if (action.getState() == Action.State.repeat) {
                        action.scheduleRepeat();
                    } else {
                        notifyFinish(action);
                    }
                    break;
                }
                // The worker posts FINISH when the final state is none of next, repeat or error;
                // only onFinish runs, with no result or error callback.
                case ActionRunnable.FINISH: {
                    ChainAction action = (ChainAction) msg.obj;
                    LifecycleListener listener = action.getLifecycleListener();
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                }
            }
        }
    };

    private ErrorFilter errorFilter;
    private Context context;

    private ActionManager() {
    }

    /**
     * A cancelled action is dropped here without onStart or onFinish.
     */
    private void prepare(Action action) {
        if (action.getState() != Action.State.cancel) {
            // listener will receive onStart
            LifecycleListener listener = action.getLifecycleListener();
            if (listener != null) {
                listener.onStart();
            }
            Message msg = handler.obtainMessage(ActionRunnable.EXECUTE);
            msg.obj = action;
            msg.sendToTarget();
        }
    }

    /**
     * Only ChainAction instances run. Cancel is checked again here because it can happen between
     * PREPARE and EXECUTE.
     */
    private void execute(Action action) {
        if (action instanceof ChainAction) {
            ActionRunnable runnable = new ActionRunnable(action, action.getPriority());
            //run the runnable in the executor thread
            if (executor == null) {
                throw new RuntimeException("ActionManager not init");
            }
            if (action.getState() != Action.State.cancel) {
                executor.execute(runnable);
            }
        }
    }

    public void postStep(Step step) {
        Message msg = handler.obtainMessage(ActionRunnable.PROCESS);
        msg.obj = step;
        msg.sendToTarget();
    }

    public void postBlockingStep(Step step) {
        Message msg = handler.obtainMessage(ActionRunnable.PROCESS_BLOCKING);
        msg.obj = step;
        msg.sendToTarget();
    }

    /**
     * Errors here are kept on the action and post ERROR; the worker thread has already moved on
     * and is not told.
     */
    private void runStep(Step step) {
        try {
            // step.value holds whatever the previous step passed on through
            // ChainAction.setStepValue.
            step.getProcessor().process(context, step.getAction(), step.value);
        } catch (Exception e) {
            //send the error message
            e.printStackTrace();
            step.getAction().setError(e);
            Message msg = handler.obtainMessage(ActionRunnable.ERROR);
            msg.obj = step.getAction();
            msg.sendToTarget();
        }
    }

    /**
     * Works like runStep, but the finally block clears the blocked flag and wakes the worker
     * waiting in ActionRunnable.run, even when process threw.
     */
    private void runBlockingStep(Step step) {
        Action action = step.getAction();
        try {
            step.getProcessor().process(context, step.getAction(), step.value);
        } catch (Exception e) {
            //send the error message
            e.printStackTrace();
            action.setError(e);
            Message msg = handler.obtainMessage(ActionRunnable.ERROR);
            msg.obj = action;
            msg.sendToTarget();
        } finally {
            if (step.blocked) {
                step.blocked = false;
                action = step.getAction();
                if (action == null) {
                    return;
                }
                try {
                    // notifyAll needs the action's monitor, which is the same monitor the worker
                    // waits on.
                    synchronized (action) {
                        action.notifyAll();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    private void notifySuccess(Action action) {
        ResultListener listener = action.getListener();
        if (listener != null) {
            Object result = action.getResult();
            listener.onSuccess(action, result);
        }
    }

    private void notifyFinish(ChainAction action) {
        LifecycleListener listener = action.getLifecycleListener();
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void deliverResult(ChainAction action) {
        ResultListener listener = action.getListener();
        if (listener != null) {
            // onError is called when filtering is off for this action or no filter is set;
            // otherwise it is called only if the filter returns false. With a filter returning
            // true, the listener hears nothing about the error, but onFinish still follows.
            if (!action.isFilterEnabled() || errorFilter == null) {
                listener.onError(action, action.getError());
            } else if (!errorFilter.isHandled(action.getError())) {
                listener.onError(action, action.getError());
            }
        }
    }

    //singleton
    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public void setErrorFilter(ErrorFilter errorFilter) {
        this.errorFilter = errorFilter;
    }

    public Handler getHandler() {
        return handler;
    }

    Context getContext() {
        return context;
    }

    public void init(Context context){
        // Default pool of three core threads.
        initPool(context,3);
    }

    public void initPool(Context context, int poolSize) {
        this.context = context;
        // The pool queues the ActionRunnable objects themselves in a PriorityBlockingQueue ordered
        // by PrioritizedTask.compareTo, so a waiting task with a higher priority is taken first.
        executor = new ThreadPoolExecutor(poolSize, 2 * poolSize, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue());
    }

    public static ChainAction newAction(Processor processor) {
        // Default priority 5, with no delay before the first step.
        return new ChainAction(getInstance(), processor, 5, 0);
    }

    /**
     * The delay applies only to the first step; the worker sleeps that many milliseconds before
     * running it.
     */
    public static ChainAction newActionWithPriority(Processor processor, int priority, long delay) {
        return new ChainAction(getInstance(), processor, priority, delay);
    }

    /**
     * Delay in milliseconds before PREPARE is handled.
     */
    void prepareDelayed(Action action, int delay) {
        Message msg = handler.obtainMessage(ActionRunnable.PREPARE);
        msg.obj = action;
        msg.setTarget(handler);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Used by scheduleRepeat to re-run a chain without sending PREPARE again.
     */
    void executeDelayed(Action action, int delay) {
        Message msg = handler.obtainMessage(ActionRunnable.EXECUTE);
        msg.obj = action;
        msg.setTarget(handler);
        handler.sendMessageDelayed(msg, delay);
    }

}
