// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The licence status of a data capture context.
package com.belritra.datacapture.core.common;

public final class ContextStatus {
    private final int code;
    private final String message;
    private final boolean valid;

    public ContextStatus(int code, String message, boolean valid) {
        this.code = code;
        this.message = message;
        this.valid = valid;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "ContextStatus{code=" + code + ", message=" + message + ", valid=" + valid + "}";
    }
}
