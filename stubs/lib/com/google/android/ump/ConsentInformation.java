// Stand-in for Google's User Messaging Platform (com.google.android.ump): the app's consent state.
// Kept per app in SharedPreferences "ump_standin" (keys "consent_status", "eea").
//
// requestConsentInfoUpdate (answers posted on the main looper):
//  - region = EEA when the debug geography is DEBUG_GEOGRAPHY_EEA; otherwise (NOT_EEA, disabled or
//    no debug settings: the stand-in has no location, so it defaults to outside the EEA) not EEA;
//  - EEA: status REQUIRED unless already OBTAINED, the consent form is available, privacy options
//    REQUIRED; outside the EEA: status NOT_REQUIRED, no form, privacy options NOT_REQUIRED;
//  - a finishing activity gets a FormError INTERNAL_ERROR and nothing changes.
// canRequestAds() is true when the status is OBTAINED or NOT_REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final String PREFS = "ump_standin";
    static final String KEY_STATUS = "consent_status";
    static final String KEY_EEA = "eea";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                onFailure.onConsentInfoUpdateFailure(
                        new FormError(FormError.ErrorCode.INTERNAL_ERROR, "activity is finishing"));
                return;
            }
            ConsentDebugSettings debug = params.getConsentDebugSettings();
            boolean eea = debug != null
                    && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            int status = eea
                    ? (getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED)
                    : ConsentStatus.NOT_REQUIRED;
            prefs.edit().putInt(KEY_STATUS, status).putBoolean(KEY_EEA, eea).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_EEA, false);
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return isConsentFormAvailable()
                ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    void recordObtained() {
        prefs.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
    }
}
