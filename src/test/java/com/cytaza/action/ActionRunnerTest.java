/*
 * Runs processor chains through the shared action manager and records, in order, what the listener
 * and the steps report. The chains cover value hand-off between steps, steps bound to the main
 * thread or blocking a worker, the error filter, cancellation and the error state. They also cover
 * errors from either kind of step and cancellation before start. Most tests drive the main looper
 * with MainLooper.idleUntil until an expected event appears, then compare the whole event list.
 */
package com.cytaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cytaza.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionRunnerTest {

    /**
     * Synchronized because steps and listener callbacks append from whichever thread runs them, a
     * worker or the main looper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final SimpleListener<Object> listener = new SimpleListener<Object>() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(Action action, Object result) {
            events.add("success " + result);
        }

        @Override
        public void onError(Action action, Throwable error) {
            events.add("error " + (error == null ? null : error.getMessage()));
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    @Before
    public void init() {
        ActionManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The manager is a singleton, so clearing the filter keeps one set by an earlier test from
        // catching this test's errors.
        ActionManager.getInstance().setErrorFilter(null);
    }

    private static Processor<Integer> addOne() {
        return new Processor<Integer>() {
            @Override
            public void process(Context context, Action action, Integer value) {
                // The first step gets null and yields 1, and each later step adds 1, so three
                // chained steps end at 3.
                action.setStepValue(value == null ? 1 : value + 1);
            }
        };
    }

    private static Processor<Object> failing(final RuntimeException error) {
        return new Processor<Object>() {
            @Override
            public void process(Context context, Action action, Object value) {
                throw error;
            }
        };
    }

    @Test
    public void chainHandsEachStepsValueToTheNext() throws Exception {
        ActionManager.newAction(addOne()).then(addOne()).then(addOne()).start(listener);
        MainLooper.idleUntil(() -> events.contains("finish"));
        assertEquals(Arrays.asList("start", "success 3", "finish"), events);
    }

    @Test
    public void mainThreadStepsRunOnTheMainThreadAndABlockingStepHoldsTheWorker() throws Exception {
        final Thread[] worker = new Thread[1];
        ChainAction action = ActionManager.newAction(new Processor<Object>() {
            @Override
            public void process(Context context, Action action, Object value) {
                // Records the thread that runs a plain step, so the wait below can watch that
                // worker.
                worker[0] = Thread.currentThread();
                action.setStepValue(1);
            }
        }).then(new BlockingProcessor() {
            @Override
            public void process(Context context, Action action, Object value) {
                events.add("blocking " + value);
                action.setStepValue((Integer) value + 10);
            }
        }).then(new MainThreadProcessor() {
            @Override
            public void process(Context context, Action action, Object value) {
                events.add("main " + value + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        action.start(listener);
        // PREPARE, then EXECUTE, which hands the action to the worker; the looper runs no further,
        // so the blocking step stays queued until the worker waits for it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Waits up to about five seconds for the worker to reach WAITING, the state of a thread
        // blocked without a timeout, here on the blocking step still queued on the main looper.
        for (int i = 0; i < 500 && (worker[0] == null || worker[0].getState() != Thread.State.WAITING); i++) {
            Thread.sleep(10);
        }
        // Only start has been reported, because the blocking step can't run until the looper is
        // driven again.
        assertEquals(Arrays.asList("start"), events);
        MainLooper.idleUntil(() -> events.contains("finish"));
        // The blocking step turns 1 into 11. The main-thread step sets no value, so 11 is also the
        // final result.
        assertEquals(Arrays.asList("start", "blocking 1", "main 11 true", "success 11", "finish"), events);
    }

    @Test
    public void failingStepReachesOnErrorUnlessTheFilterHandlesIt() throws Exception {
        ActionManager.getInstance().setErrorFilter(new ErrorFilter() {
            @Override
            public boolean isHandled(Throwable error) {
                return error instanceof IllegalStateException;
            }
        });
        // The filter swallows this IllegalStateException, so this chain reports only start and
        // finish.
        ActionManager.newAction(addOne()).then(failing(new IllegalStateException("handled"))).start(listener);
        MainLooper.idleUntil(() -> events.contains("finish"));
        ActionManager.newAction(failing(new IllegalArgumentException("bad"))).then(addOne()).start(listener);
        // The five events are start and finish from the first chain, plus start, error and finish
        // from the second. No success appears, so addOne after the failure never runs.
        MainLooper.idleUntil(() -> events.size() == 5);
        assertEquals(Arrays.asList("start", "finish", "start", "error bad", "finish"), events);
    }

    @Test
    public void aStepThatCancelsOrSetsTheErrorStateEndsTheChain() throws Exception {
        // One worker, so the second action runs only once the first has ended.
        ActionManager.getInstance().initPool(RuntimeEnvironment.getApplication(), 1);
        ActionManager.newAction(new Processor<Object>() {
            @Override
            public void process(Context context, Action action, Object value) {
                // A step that cancels stops its chain with no further callback: this chain reports
                // only start, with no success, error or finish.
                action.cancel();
                action.setStepValue(1);
            }
        }).then(addOne()).start(listener);
        ActionManager.newAction(new Processor<Object>() {
            @Override
            public void process(Context context, Action action, Object value) {
                // Setting the error state without throwing ends this chain with onError given a
                // null error, recorded as error null, and then finish.
                action.setState(Action.State.error);
            }
        }).then(addOne()).start(listener);
        MainLooper.idleUntil(() -> events.contains("finish"));
        assertEquals(Arrays.asList("start", "start", "error null", "finish"), events);
    }

    @Test
    public void mainThreadAndBlockingStepErrorsReachOnError() throws Exception {
        ActionManager.newAction(new MainThreadProcessor() {
            @Override
            public void process(Context context, Action action, Object value) {
                throw new IllegalStateException("main");
            }
        }).start(listener);
        MainLooper.idleUntil(() -> events.contains("error main"));
        ActionManager.newAction(new BlockingProcessor() {
            @Override
            public void process(Context context, Action action, Object value) {
                throw new IllegalStateException("blocking");
            }
        }).start(listener);
        MainLooper.idleUntil(() -> events.contains("error blocking"));
    }

    @Test
    public void cancelBeforeStartGivesNoStart() throws Exception {
        final boolean[] ran = {false};
        ChainAction action = ActionManager.newAction(new Processor<Object>() {
            @Override
            public void process(Context context, Action action, Object value) {
                ran[0] = true;
            }
        });
        action.cancel();
        action.start(listener);
        MainLooper.idleUntil(() -> true);
        // Cancelled before start, the action reports nothing, not even start, and its step never
        // runs.
        assertTrue(events.isEmpty());
        assertEquals(false, ran[0]);
    }
}
