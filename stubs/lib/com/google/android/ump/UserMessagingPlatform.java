// Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent forms.
// The stand-in has no user to answer a form: "showing" a form records consent OBTAINED (the answer
// a user who accepts would give). Answers are posted on the main looper.
//  - loadAndShowConsentFormIfRequired: status REQUIRED -> form shown, OBTAINED recorded, dismissed
//    with no error; status NOT_REQUIRED/OBTAINED -> dismissed with no error, nothing shown; status
//    UNKNOWN (no consent info update yet) -> FormError INVALID_OPERATION.
//  - showPrivacyOptionsForm: privacy options REQUIRED -> form shown (the choice stays OBTAINED),
//    dismissed with no error; otherwise FormError INVALID_OPERATION.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = new ConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            int status = info.getConsentStatus();
            if (status == ConsentInformation.ConsentStatus.UNKNOWN) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "consent info was not requested"));
                return;
            }
            if (status == ConsentInformation.ConsentStatus.REQUIRED) {
                Log.d(TAG, "consent form shown, consent obtained");
                info.recordObtained();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = new ConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.getPrivacyOptionsRequirementStatus()
                    != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "privacy options form is not required"));
                return;
            }
            Log.d(TAG, "privacy options form shown, consent kept");
            info.recordObtained();
            listener.onConsentFormDismissed(null);
        });
    }
}
