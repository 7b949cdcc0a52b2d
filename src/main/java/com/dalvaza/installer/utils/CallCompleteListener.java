package com.dalvaza.installer.utils;

/**
 * An interface that can be used for all response acknowledgement/responses.
 * It is mostly used as a temporary listener when the operation is not very common
 *
 * @param <T> The type of object to return if successful
 */
public interface CallCompleteListener<T> {
    /**
     * isSuccessful is a boxed Boolean, so it may be null; compare it rather than unbox it
     * directly.
     */
    void onComplete(Boolean isSuccessful, T response);
}
