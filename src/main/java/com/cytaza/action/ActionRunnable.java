package com.cytaza.action;

import android.os.Handler;
import android.os.Message;

/**
 * Walks one action's steps on a worker thread and posts the outcome to the main handler.
 */
public class ActionRunnable extends PrioritizedTask {

    /**
     * Handler message codes; they must stay distinct from each other.
     */
    static final int PREPARE = 1000;
    static final int EXECUTE = 1001;
    static final int SUCCESS = 1002;
    static final int ERROR = 1003;
    static final int FINISH = 1004;
    static final int PROCESS = 1009;
    static final int PROCESS_BLOCKING = 1008;

    ActionRunnable() {
        super(null, 5);
    }

    ActionRunnable(Action action, int priority) {
        super(action, priority);
    }

    @Override
    public void run() {
        Handler handler = ActionManager.getInstance().getHandler();
        Action action = getAction();
        Step step = null;
        Step last = null;
        try {
            while (true) {
                // Cancel is checked before every step, so cancelling stops the chain at the next
                // step boundary.
                switch (action.getState()) {
                    case repeat:
                        //repeat with a delay
                        step = action.currentStep();
                        if (action.getDelay() > 0) {
                            //delay
                            Thread.sleep(action.getDelay());
                        }
                        break;
                    case next:
                        step = action.nextStep();
                        break;
                    case error:
                        // A step that set the error state ends the run, which posts ERROR below.
                        step = null;
                        break;
                    case cancel:
                        return;
                }
                if (step == null) {
                    //there's no more steps
                    break;
                }
                long delay = step.getDelay();
                if (delay > 0) {
                    //delay
                    Thread.sleep(delay);
                }
                step.setAction(action);
                Processor processor = step.getProcessor();
                // Checked before MainThreadProcessor because BlockingProcessor extends it.
                if (processor instanceof BlockingProcessor) {
                    // Marked before it is posted, so the main thread always sees it and clears it.
                    step.blocked = true;
                    //post it in the main queue
                    ActionManager.getInstance().postBlockingStep(step);
                    //and block
                    synchronized (action) {
                        // Woken by runBlockingStep through notifyAll on the same action monitor,
                        // once it has cleared the flag; a step that already ran is not waited for.
                        while (step.blocked) {
                            action.wait();
                        }
                    }
                } else if (processor instanceof MainThreadProcessor) {
                    //post it in the main queue
                    ActionManager.getInstance().postStep(step);
                } else if (processor instanceof Processor) {
                    //run directly
                    Object value = last != null ? last.value : null;
                    processor.process(action.getManager().getContext(), action, value);
                } else {
                    //error
                    break;
                }
                last = step;
            }
            // The state after the last step decides whether the outcome is success, error or
            // finish.
            switch (action.getState()) {
                case next:
                case repeat:
                    if (last != null) {
                        action.setResult(last.value);
                    }
                    post(handler, SUCCESS, action);
                    break;
                case error:
                    post(handler, ERROR, action);
                    break;
                default:
                    post(handler, FINISH, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            action.setError(e);
            post(handler, ERROR, action);
        }
    }

    private void post(Handler handler, int what, Object obj) {
        //post the message to the main thread
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

}
