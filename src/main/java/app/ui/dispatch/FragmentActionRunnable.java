/*
 * Lets one Runnable class stand for eight SystemStatusFragment task methods, picking the task from
 * the int given at construction, so the fragment can post or schedule any of them with the same
 * type.
 */
package app.ui.dispatch;

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class FragmentActionRunnable
implements Runnable {
    // Selects which fragment task is run.
    public final int type;
    public final SystemStatusFragment fragment;

    public FragmentActionRunnable(SystemStatusFragment systemStatusFragment, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
    }

    @Override
    public final void run() {
        // Codes 1 to 6 each run their own task, and code 0 falls out of the empty case to
        // refreshStatusTask below. Any other value, such as 7 or -1, takes the default and runs
        // updateLastSyncTask, so an unlisted code still runs a task and never throws.
        switch (this.type) {
            default: {
                SystemStatusFragment.updateLastSyncTask(this.fragment);
                return;
            }
            case 6: {
                SystemStatusFragment.scrollToTopTask(this.fragment);
                return;
            }
            case 5: {
                SystemStatusFragment.loadDevicesTask(this.fragment);
                return;
            }
            case 4: {
                SystemStatusFragment.loadSystemTask(this.fragment);
                return;
            }
            case 3: {
                SystemStatusFragment.showProgressTask(this.fragment);
                return;
            }
            case 2: {
                SystemStatusFragment.hideProgressTask(this.fragment);
                return;
            }
            case 1: {
                SystemStatusFragment.startSyncTask(this.fragment);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.refreshStatusTask(this.fragment);
    }
}
