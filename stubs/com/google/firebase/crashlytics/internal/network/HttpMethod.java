// Stand-in for com.google.firebase.crashlytics.internal.network.HttpMethod, which the served
// firebase-crashlytics versions no longer hold: the HTTP verbs, used as a parameter type.
package com.google.firebase.crashlytics.internal.network;

public enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE
}
