package com.mivinix.evselib;

/**
 * Callback that may be completed only once; a second completion throws ENHOCallbackException.
 */
public class ENHOCallback {
    /**
     * Not synchronized; completion from two threads at once may both pass the check.
     */
    private boolean isProcessed = false;

    public void onFailure(Object obj) throws ENHOCallbackException {
        // A failure after a success, or after an earlier failure, throws; either outcome consumes
        // the callback.
        if (isProcessed) {
            throw new ENHOCallbackException();
        }
        isProcessed = true;
    }

    public void onSuccess(Object obj) throws ENHOCallbackException {
        if (isProcessed) {
            throw new ENHOCallbackException();
        }
        isProcessed = true;
    }
}
