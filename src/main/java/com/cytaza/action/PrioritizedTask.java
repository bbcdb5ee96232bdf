/*
 * A Runnable held in the pool's PriorityBlockingQueue. compareTo reverses the integer order so
 * that larger priorities sort first. For example, comparing 7 with 5 gives -1, so priority 7 is
 * taken from the queue before 5.
 */
package com.cytaza.action;

public abstract class PrioritizedTask implements Comparable, Runnable {
    private Action action;
    private int priority;

    @Override
    public int compareTo(Object o) {
        return comparePriority((PrioritizedTask) o);
    }

    public PrioritizedTask(Action action, int priority) {
        this.action = action;
        this.priority = priority;
    }

    public Action getAction() {
        return action;
    }

    public int comparePriority(PrioritizedTask task) {
        return priority < task.priority ? 1 : priority > task.priority ? -1 : 0;
    }
}
