package androidx.core.content.res;

import android.util.Log;

import app.net.CommandClient;

/**
 * The app's small tasks, one kind each, run on an executor.
 */
public final class ExecutorTasks implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public ExecutorTasks(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                // Writes one command line on the command channel.
                CommandClient client = (CommandClient) target;
                try {
                    client.writer.println((String) arg);
                } catch (Exception e) {
                    Log.e("CommandClient", "send " + arg + " failed: " + e.getMessage());
                }
                break;
            }
            default:
                break;
        }
    }
}
