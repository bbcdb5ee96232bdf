/*
 * One link of a chain: its processor, a delay in milliseconds slept before it runs, the value
 * handed to the processor, the next link, and the owning action set by the worker before the step
 * runs.
 */
package com.cytaza.action;

public class Step {
    private Processor processor;
    private long delay;
    public Object value;
    public Step next;
    public boolean blocked; //used in the case of BlockingProcessor

    private Action action;

    Step(Processor processor, long delay) {
       this.processor = processor;
       this.delay = delay;
    }

    Processor getProcessor() {
        return processor;
    }

    long getDelay() {
        return delay;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
