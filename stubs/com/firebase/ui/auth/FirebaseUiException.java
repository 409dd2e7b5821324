// Part of the FirebaseUI Auth stand-in: a sign-in error and its code from ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        super("Sign-in error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
