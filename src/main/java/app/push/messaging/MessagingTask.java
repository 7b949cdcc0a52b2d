/*
 * Runnable that defers one of two static FirebaseMessaging calls on a stored instance until run is
 * called; mode 0 selects e and any other mode selects c.
 */
package app.push.messaging;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingTask implements Runnable {

    public final FirebaseMessaging messaging;
    public final int mode;


    public MessagingTask(FirebaseMessaging messaging, int mode) {
        this.mode = mode;
        this.messaging = messaging;
    }

    @Override
    public final void run() {
        // Any mode other than 0, including negatives, falls to the default branch.
        switch (mode) {
            case 0:
            FirebaseMessaging.e(messaging);
                break;
            default:
            FirebaseMessaging.c(messaging);
                break;
        }
    }
}
