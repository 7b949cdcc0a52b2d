// Stand-in for the Places SDK's TypeFilter: the kinds of prediction a query may be limited to.
// Only ADDRESS is used (predictions that are precise street addresses).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
