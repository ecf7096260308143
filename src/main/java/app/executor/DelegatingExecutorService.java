/*
 * Wraps a ThreadPoolExecutor behind the ExecutorService interface and forwards every lifecycle,
 * submission, bulk-invocation and toString call to it unchanged. It adds no queueing, rejection or
 * error handling of its own, so the behaviour and exceptions of each call are exactly those of the
 * wrapped pool.
 */
package app.executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    public final ThreadPoolExecutor delegate;

    /**
     * Ten seconds in milliseconds, i.e. 10000.
     */
    public static final long SHUTDOWN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Shared by all instances and volatile, so a value written on one thread is visible to readers
     * on other threads.
     */
    public static volatile int bestThreadCount;

    public DelegatingExecutorService(ThreadPoolExecutor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void shutdown() {
        // Already queued tasks still run, but new submissions are rejected from this point.
        delegate.shutdown();
    }

    @Override
    public List shutdownNow() {
        // Returns the tasks that never started, and running tasks are interrupted.
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Returns false if the timeout passes before every task has finished after shutdown.
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public Future submit(Runnable task) {
        // An exception thrown by the task is captured in the returned Future instead of reaching
        // the worker thread.
        return delegate.submit(task);
    }

    @Override
    public void execute(Runnable command) {
        // Unlike submit, an exception thrown by the command surfaces on the worker thread, and a
        // RejectedExecutionException is thrown here once the pool is shut down.
        delegate.execute(command);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public Future submit(Runnable task, Object result) {
        return delegate.submit(task, result);
    }

    @Override
    public Future submit(Callable task) {
        return delegate.submit(task);
    }

    @Override
    public List invokeAll(Collection tasks) throws InterruptedException {
        // Blocks until every task has completed, and the futures come back in the collection's
        // iteration order.
        return delegate.invokeAll(tasks);
    }

    @Override
    public List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
        // Returns the result of one task that completed without throwing and cancels the rest.
        return delegate.invokeAny(tasks);
    }

    @Override
    public Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }
}
