// Part of the FirebaseUI Auth stand-in: the sign-in screen's answer.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_ERROR_CODE = "error_code";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) return null;
        // A success carries no provider or user details, unlike the real IdpResponse.
        if (!resultIntent.hasExtra(EXTRA_ERROR_CODE)) return new IdpResponse(null);
        return new IdpResponse(new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR)));
    }

    public FirebaseUiException getError() {
        return error;
    }
}
