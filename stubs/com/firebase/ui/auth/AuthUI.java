// Stand-in for FirebaseUI Auth, a sign-in service that can't be had here: the intent it builds
// opens SignInActivity, a plain screen where the person types what the provider would give.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    static final String EXTRA_PROVIDERS = "providers";
    static final String PHONE = "phone";
    static final String GOOGLE = "google.com";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig(PHONE);
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE);
            }
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();

        /**
         * Duplicate providers are kept in this stub, each one added again, whereas FirebaseUI's
         * own builder throws IllegalArgumentException when a provider is set more than once.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) providers.add(config.providerId);
            return this;
        }

        public Intent build() {
            return new Intent()
                    .setClassName(ActivityThread.currentApplication(), SignInActivity.class.getName())
                    .putStringArrayListExtra(EXTRA_PROVIDERS, providers);
        }
    }
}
