/*
 * Adapts java.io.FilenameFilter to one of two static predicates on CrashlyticsReportPersistence,
 * chosen once by the integer given at construction, so one class can serve as two filters.
 */
package app.crashlytics2;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashlyticsReportFilter implements FilenameFilter {
    /**
     * 0 makes accept call b, and any other value, including negatives, makes it call d.
     */
    public final int classId;

    public CrashlyticsReportFilter(int i) {
        this.classId = i;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        switch (this.classId) {
            case 0:
                return CrashlyticsReportPersistence.b(file, str);
            default:
                return CrashlyticsReportPersistence.d(file, str);
        }
    }
}
