// Stand-in for Firebase Performance Monitoring's URLConnection hook (firebase-perf, which no
// registry here serves). No traces are recorded; the connection is handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
