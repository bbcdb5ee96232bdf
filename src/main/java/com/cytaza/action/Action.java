/*
 * Base for a chained task: it holds the listeners, the error, the final result, the priority, a
 * repeat delay and a synchronized state that the worker loop reads before each step. start records
 * the listener and asks the manager to post PREPARE. cancel, repeatAfter and setStepValue change
 * that state, and so steer the running worker between steps. When SUCCESS or ERROR reaches the
 * main thread while the state is still repeat, scheduleRepeat rewinds the chain and posts EXECUTE
 * again after the stored delay.
 */
package com.cytaza.action;

//R is the type of the step values
public abstract class Action<R> {
    private ActionManager manager;
    private ResultListener listener;
    private LifecycleListener lifecycleListener;
    private Exception error;
    private Object result;
    private int priority;
    /**
     * Starts as next so the worker's first pass fetches the first step.
     */
    private Action.State state = Action.State.next;
    private boolean filterEnabled = true;
    private boolean scheduled = false;
    private int delay = 0;
    private int repeatCount = 0;

    Action(ActionManager manager, int priority) {
        this.manager = manager;
        this.priority = priority;
    }

    enum State {
        next, error, cancel, repeat
    }

    ActionManager getManager() {
        return manager;
    }

    synchronized Action.State getState() {
        return state;
    }

    void setError(Exception e) {
        error = e;
    }

    Throwable getError() {
        return error;
    }

    ResultListener getListener() {
        return listener;
    }

    LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    Object getResult() {
        return result;
    }

    void setResult(Object result) {
        this.result = result;
    }

    boolean isFilterEnabled() {
        return filterEnabled;
    }

    /**
     * The same object serves as both result listener and lifecycle listener; onStart runs on the
     * main thread only if the action is not cancelled by the time PREPARE is handled.
     */
    public void start(SimpleListener listener) {
        this.listener = listener;
        this.lifecycleListener = listener;
        scheduled = true;
        manager.prepareDelayed(this, 0);
    }

    /**
     * Posts PREPARE again with the listeners unchanged, so onStart is called again.
     */
    public void resume() {
        scheduled = true;
        manager.prepareDelayed(this, 0);
    }

    public synchronized void cancel() {
        state = Action.State.cancel;
    }

    /**
     * A processor calls this to publish its step's output; the method is synchronized on the same
     * monitor that cancel and setState use.
     */
    public synchronized void setStepValue(R value) {
        // Keeps a pending repeat or a cancel from being overwritten by a step's result.
        if (state != State.repeat && state != State.cancel) {
            state = Action.State.next;
        }
        //value is the result of this step
        currentStep().value = value;
    }

    public synchronized void setState(Action.State state) {
        this.state = state;
    }

    public abstract Step nextStep();

    public abstract Step currentStep();

    public int getPriority() {
        return priority;
    }

    public int getDelay() {
        return delay;
    }

    public abstract void reset();

    /**
     * The delay is in milliseconds. While the state stays repeat, the worker re-runs the current
     * step and sleeps this long before each run; if SUCCESS or ERROR arrives with the state still
     * repeat, the whole chain restarts after the same delay.
     */
    public void repeatAfter(int delay) {
        this.delay = delay;
        state = Action.State.repeat;
    }

    /**
     * reset sets the state to next and rewinds the cursor, so the new run starts at the first
     * step. Going straight to EXECUTE skips PREPARE, so onStart is not called again.
     */
    void scheduleRepeat() {
        repeatCount += 1;
        reset();
        //add to the executor thread queue
        manager.executeDelayed(this, delay);
    }
}
