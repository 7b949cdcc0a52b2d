/*
 * Lets one Comparator class serve seven unrelated orderings, picked by an integer fixed at
 * construction: layout nodes, pairs, countries, two file orderings and two range orderings.
 * compare casts both arguments to the type its case expects, so passing any other type throws
 * ClassCastException. The comparison logic itself lives in the called static methods.
 */
package androidx.compose.ui.node;

import android.util.Range;

import androidx.compose.ui.text.android.LayoutIntrinsicsKt;

import com.dalvaza.installer.model.data.CountriesResponse;
import com.dalvaza.installer.model.remote.NetworkUtility;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.belritra.datacapture.core.m0;

import java.io.File;
import java.util.Comparator;

import kotlin.Pair;

public final class a implements Comparator {
    // Selects which comparison this instance delegates to.
    public final int a;

    @Override
    public final int compare(Object first, Object second) {
        switch (this.a) {
            case 0:
                return LayoutNode.a((LayoutNode) first, (LayoutNode) second);
            case 1:
                return LayoutIntrinsicsKt.a((Pair) first, (Pair) second);
            case 2:
                return ((NetworkUtility.Companion) null).compareCountriesByName((CountriesResponse.Country) first, (CountriesResponse.Country) second);
            case 3:
                return CrashlyticsReportPersistence.c((File) first, (File) second);
            case 4:
                return CrashlyticsReportPersistence.a((File) first, (File) second);
            case 5:
                return m0.c((Range) first, (Range) second);
            // Any kind other than 0 to 5, negatives included, lands here.
            default:
                return m0.d((Range) first, (Range) second);
        }
    }

    public a(int kind) {
        this.a = kind;
    }
}
