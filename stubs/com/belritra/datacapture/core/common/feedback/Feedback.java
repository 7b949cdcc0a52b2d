// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The vibration and sound given when a code is read; either may be absent.
package com.belritra.datacapture.core.common.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment;

public final class Feedback {
    private final Vibration vibration;
    private final Sound sound;

    public Feedback(Vibration vibration, Sound sound) {
        this.vibration = vibration;
        this.sound = sound;
    }

    public static Feedback defaultFeedback() {
        return new Feedback(Vibration.defaultVibration(), Sound.defaultSound());
    }

    public Vibration getVibration() {
        return vibration;
    }

    public Sound getSound() {
        return sound;
    }

    /** Plays the sound and the vibration. */
    public void emit() {
        if (sound != null) {
            try {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, sound.getDurationMillis());
                new Handler(Looper.getMainLooper()).postDelayed(tone::release, sound.getDurationMillis() + 50L);
            } catch (RuntimeException ignored) {
                // No audio output is available; the beep is skipped.
            }
        }
        Context context = AppAndroidEnvironment.getApplicationContext();
        if (vibration != null && context != null) {
            Vibrator vibrator = context.getSystemService(Vibrator.class);
            if (vibrator != null && vibrator.hasVibrator()) {
                try {
                    vibrator.vibrate(VibrationEffect.createOneShot(vibration.getDurationMillis(), VibrationEffect.DEFAULT_AMPLITUDE));
                } catch (SecurityException ignored) {
                    // Without the VIBRATE permission only the sound is given.
                }
            }
        }
    }
}
