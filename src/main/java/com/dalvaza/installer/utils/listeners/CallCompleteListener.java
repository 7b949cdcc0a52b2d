package com.dalvaza.installer.utils.listeners;

/**
 * An interface that can be used for all response acknowledgement/responses.
 * It is mostly used as a temporary listener when the operation is not very common
 *
 * The same listener as {@link com.dalvaza.installer.utils.CallCompleteListener}, under the name the
 * screens import: it extends it, so a screen's listener can be handed to any repository call.
 *
 * @param <T> The type of object to return if successful
 */
public interface CallCompleteListener<T> extends com.dalvaza.installer.utils.CallCompleteListener<T> {
    /**
     * isSuccessful is a boxed Boolean, so it may be null; compare it rather than unbox it
     * directly.
     */
    @Override
    void onComplete(Boolean isSuccessful, T response);
}
