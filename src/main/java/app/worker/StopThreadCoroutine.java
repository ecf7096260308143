/*
 * A suspend block that stops a CloseableThread. It waits up to 100 ms for the thread to end and
 * then closes the thread's resource whatever the join did. invoke builds a fresh copy bound to the
 * given continuation through create, runs its body at once and returns the unit result. Any
 * exception from the body, checked or not, is rethrown unwrapped through sneakyThrow.
 */
package app.worker;

import coroutines.ContinuationHandle;

import app.function.BiTransform;

import runtime.CoroutineSupport;
import runtime.UnitResult;

import scope.TaskScope;

import suspending.SuspendBlock;

public final class StopThreadCoroutine extends SuspendBlock implements BiTransform {
    public final CloseableThread thread;

    public StopThreadCoroutine(CloseableThread thread, ContinuationHandle continuation) {
        super(continuation);
        this.thread = thread;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // create ignores the scope argument, so the copy differs from this object only in its
        // continuation.
        StopThreadCoroutine coroutine = (StopThreadCoroutine) create((TaskScope) scope, (ContinuationHandle) continuation);
        UnitResult unit = UnitResult.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final ContinuationHandle create(Object value,
                          ContinuationHandle continuation) {
        return new StopThreadCoroutine(this.thread, continuation);
    }

    // Waits briefly for the thread to finish, then closes its resource
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CloseableThread thread = this.thread;
            CoroutineSupport.checkResult(result);
            try {
                thread.join(100L);
            } catch (InterruptedException e) {
                // The InterruptedException clears the waiting thread's interrupt flag, and the
                // interrupt is passed on to the target thread instead.
                thread.interrupt();
            } finally {
                // The join result is not checked, so close runs whether the thread ended, timed
                // out or was interrupted.
                thread.resource.close();
            }

            return UnitResult.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the Throwable propagates as is, without a
        // ClassCastException.
        throw (T) thrown;
    }
}
