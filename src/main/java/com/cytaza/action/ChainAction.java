/*
 * A singly linked list of steps walked by a cursor. then appends a step; nextStep advances, and
 * its first call returns the first step; currentStep returns the step without advancing; reset
 * rewinds for a repeat. setStepValue copies a value into the following step as well.
 */
package com.cytaza.action;

public class ChainAction<R> extends Action {
    private Step firstStep = null;
    private Step cursor = null;
    private Step lastStep = null;

    ChainAction(ActionManager manager, Processor processor, int priority, long delay) {
        super(manager, priority);
        firstStep = new Step(processor, delay);
        lastStep = firstStep;
    }

    /**
     * Appends processor as the step after the last one, so it gets that step's value.
     */
    public ChainAction<R> then(Processor processor) {
        lastStep.next = new Step(processor, 0);
        lastStep = lastStep.next;
        return this;
    }

    @Override
    public Step nextStep() {
        // A null cursor means not started. Moving past the last step returns null, which ends the
        // worker loop.
        if (cursor == null) {
            cursor = firstStep;
        } else {
            cursor = cursor.next;
        }
        return cursor;
    }

    @Override
    public Step currentStep() {
        if (cursor == null) {
            cursor = firstStep;
        }
        return cursor;
    }

    @Override
    public void reset() {
        setState(Action.State.next);
        cursor = null;
    }

    @Override
    public synchronized void setStepValue(Object value) {
        super.setStepValue(value);
        // The cursor is non-null here because the super call went through currentStep. With steps
        // A then B, A calling setStepValue(x) stores x on both A and B, so B's processor receives
        // x.
        if (cursor.next != null) {
            cursor.next.value = value;
        }
    }
}
