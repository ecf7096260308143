/*
 * Creates WorkerThread instances named "glide-<name>-thread-<n>", where n counts up from 0
 * separately for each factory.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;
    public int count;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        String namePrefix = "glide-" + name + "-thread-" + count;
        WorkerThread t = new WorkerThread(this, runnable, namePrefix);
        count++;
        return t;
    }
}
