package bridge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A holder that several owners use by kind: kind 0 is the shared instance whose executor runs
 * the permission bridge's bind threads; the (Context, View) form holds a dialog built around a
 * view; the other kinds carry the callback target of their caller.
 */
public final class DialogBuilder {
    /**
     * Created at most once, by CastApp under the class lock.
     */
    public static DialogBuilder instance;

    public final int kind;
    public Object target;
    public Object dialog;
    public Executor executor;

    public DialogBuilder(int kind) {
        this.kind = kind;
        if (kind == 0) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public DialogBuilder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DialogBuilder(Context context, View view) {
        this.kind = -1;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        this.dialog = dialog;
    }
}
