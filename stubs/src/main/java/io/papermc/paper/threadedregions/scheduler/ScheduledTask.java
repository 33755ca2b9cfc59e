// Stand-in for io.papermc.paper.threadedregions.scheduler.ScheduledTask (no registry serves Paper).
package io.papermc.paper.threadedregions.scheduler;

/** A task handed to one of the schedulers. */
public interface ScheduledTask {

    /** Stops further runs; a one-shot task already running still finishes. */
    CancelledState cancel();

    ExecutionState getExecutionState();

    default boolean isCancelled() {
        ExecutionState state = getExecutionState();
        return state == ExecutionState.CANCELLED || state == ExecutionState.CANCELLED_RUNNING;
    }

    /** What {@link #cancel()} found. */
    enum CancelledState {
        CANCELLED_BY_CALLER, CANCELLED_ALREADY, RUNNING, ALREADY_EXECUTED, NEXT_RUNS_CANCELLED
    }

    /** Where the task is in its life. */
    enum ExecutionState {
        IDLE, RUNNING, FINISHED, CANCELLED, CANCELLED_RUNNING
    }
}
