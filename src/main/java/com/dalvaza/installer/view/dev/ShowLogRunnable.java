/*
 * Defers a log-screen update as a Runnable, carrying the activity and a text string. actionId 0
 * displays that text as the log, and any other id refreshes the log with it.
 */
package com.dalvaza.installer.view.dev;

public final class ShowLogRunnable implements Runnable {
    public final int actionId;
    public final ShowLogActivity activity;
    public final String text;

    public ShowLogRunnable(ShowLogActivity showLogActivity, String str, int i) {
        this.actionId = i;
        this.activity = showLogActivity;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        // The same text is passed to both branches, so the caller picks the action only through
        // the id.
        String str = this.text;
        ShowLogActivity showLogActivity = this.activity;
        switch (i) {
            case 0:
                ShowLogActivity$onCreate$1.displayLog(showLogActivity, str);
                return;
            default:
                ShowLogActivity$onCreate$2$1.refreshLog(showLogActivity, str);
                return;
        }
    }
}
