package ui.layout;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dalvaza.installer.R;

/**
 * Static helpers that wrap single framework calls so callers share one place for these lookups and
 * builder steps.
 */
public final class LayoutHelpers {
    public static int getColor(Resources resources) {
        return resources.getColor(R.color.greyish_brown_70, null);
    }

    public static StaticLayout.Builder withoutPadding(StaticLayout.Builder builder) {
        return builder.setIncludePad(false);
    }

    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence source, TextPaint paint,
                                                           int width) {
        // The builder is given start 0 and end source.length(), so it lays out the full text of
        // the source.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width);
    }

    public static StaticLayout.Builder obtainStringLayoutBuilder(String source, TextPaint paint,
                                                                 int width) {
        // Same call as obtainLayoutBuilder but typed to String; the range likewise covers the
        // whole string.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width);
    }

    /**
     * Returned as Object, so callers must cast it to NotificationManager before use.
     */
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
