// Stand-in for Firebase Authentication's FirebaseUser: what the sign-in provider gave.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;
    private final String displayName;
    private final String phoneNumber;

    /**
     * The real FirebaseUser is abstract and has no public constructor.
     */
    public FirebaseUser(String email, String displayName, String phoneNumber) {
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
