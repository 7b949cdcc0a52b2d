/*
 * Adapts a Play services Task continuation to one of two static Utils functions. Each function
 * receives the stored TaskCompletionSource and the finished task, and then returns that function's
 * result.
 */
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class TaskResultHandler implements Continuation {
    // selects which Utils continuation handles the task
    public final int kind;
    public final TaskCompletionSource completionSource;

    public TaskResultHandler(final int kind, final TaskCompletionSource o) {
        this.kind = kind;
        this.completionSource = o;
    }

    @Override
    public final Object then(final Task task) {
        // Both branches share the one completionSource given at construction, so every task
        // chained through this instance is handed the same source.
        switch (this.kind) {
            case 0:
                return Utils.a(this.completionSource, task);
            default:
                return Utils.b(this.completionSource, task);
        }
    }
}
