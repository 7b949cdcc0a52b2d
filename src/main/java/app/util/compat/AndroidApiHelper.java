package app.util.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

/**
 * Static helpers for Android framework calls that are only available on newer API levels.
 */
public final class AndroidApiHelper {

    /**
     * Registers the grid profile download receiver using the flags overload
     * (2 = Context.RECEIVER_EXPORTED).
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The flags overload of registerReceiver exists only from API 33, so callers must check
        // the level first; the flag 2 marks the receiver exported.
        context.registerReceiver(receiver, filter, 2);
    }

    /** Clears BitmapFactory.Options.inPreferredColorSpace. */
    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        // inPreferredColorSpace exists only from API 26; a null value leaves the decoder's default
        // color space in use.
        options.inPreferredColorSpace = null;
    }

    /** Sets BitmapFactory.Options.inPreferredColorSpace. */
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /** Clears BitmapFactory.Options.outColorSpace. */
    public static void clearOutColorSpace(BitmapFactory.Options options) {
        // outColorSpace and outConfig are only present from API 26, so these calls need the same
        // version guard.
        options.outColorSpace = null;
    }

    /** Clears BitmapFactory.Options.outConfig. */
    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }
}
