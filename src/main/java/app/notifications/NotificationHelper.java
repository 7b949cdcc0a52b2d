/*
 * Static wrappers around three Android platform calls: two set the app's notification delegate,
 * and one turns on TLS session tickets for a socket.
 */
package app.notifications;

import android.app.NotificationManager;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public final class NotificationHelper {
    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        // Passing null clears any notification delegate set earlier.
        notificationManager.setNotificationDelegate(null);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        // The socket must be one the platform SSLSockets API supports, or the call throws
        // IllegalArgumentException.
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static void setGmsNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }
}
