package com.belritra.datacapture.core;

import com.belritra.datacapture.core.ui.animation.DynamicAnimation;
import com.belritra.datacapture.core.ui.animation.SpringAnimation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Listens for a spring animation to end and then runs a callback, whether the animation finished
 * or was canceled.
 */
public final class AnimationEndListener implements DynamicAnimation.OnAnimationEndListener {
    final SpringAnimation animation;
    final Function0<Unit> onEnd;

    public AnimationEndListener(SpringAnimation animation, Function0<Unit> onEnd) {
        this.animation = animation;
        this.onEnd = onEnd;
    }

    @Override
    public final void onAnimationEnd(
            DynamicAnimation<?> animation,
            boolean canceled,
            float value,
            float velocity) {
        // Removes itself from the stored animation before the callback runs, so each registration
        // fires only once. The animation passed as an argument is not used.
        this.animation.removeEndListener(this);
        this.onEnd.invoke();
    }
}
