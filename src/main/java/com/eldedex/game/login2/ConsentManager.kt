/*
 * Runs the Google UMP consent flow only when the UMP SDK classes are present at runtime, and
 * otherwise turns every public call into a no-op or false. requestConsentInfo must run first: it
 * detects the SDK, builds the request parameters (with EEA debug settings when test prefs are on),
 * and caches the ConsentInformation that the later queries read. A successful update goes through
 * onConsentInfoUpdated, which loads and shows the consent form only when one is available.
 * isPrivacyOptionsRequired, showPrivacyOptions and canRequestAds all depend on the umpAvailable
 * flag and cached info that this first call sets.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {

    /**
     * Stays null until requestConsentInfo finds the SDK, then is created once and reused by every
     * later query.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Starts false, so canRequestAds and isPrivacyOptionsRequired return false until
     * requestConsentInfo has run and found the SDK.
     */
    private var umpAvailable = false

    @JvmStatic
    fun requestConsentInfo(activity: Activity) {
        // The UMP SDK is optional; remember whether it is bundled
        try {
            // Looks up the class by name so that a build without the UMP SDK fails here and not at
            // the first UMP call.
            Class.forName("com.google.android.ump.UserMessagingPlatform")
            umpAvailable = true
        } catch (e: Exception) {
            umpAvailable = false
            // Returning here skips the request entirely, so consentInformation stays null.
            return
        }

        // Test mode is read from stored prefs; the hashed device id is only used when this flag is
        // true.
        val isTest = PrefsUtil.getBoolean(activity, "UMP_Test")
        val hashedDeviceId = PrefsUtil.getString(activity, "UMP_TestDeviceHashedId")
        val builder: ConsentRequestParameters.Builder

        if (isTest) {
            // Forces EEA geography for the listed test device so the consent form is shown even
            // outside the EEA.
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(hashedDeviceId)
                .build()
            builder = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings)
        } else {
            builder = ConsentRequestParameters.Builder()
        }

        // Both branches share this step, so the under-age tag is always false whether or not test
        // mode is on.
        val params = builder.setTagForUnderAgeOfConsent(false).build()
        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        }

        // The success lambda moves on to the form step; the failure lambda only logs, so no form
        // is shown after a failed update.
        consentInformation?.requestConsentInfoUpdate(activity, params, {
            onConsentInfoUpdated(activity)
        }) { error ->
            logFormError(error)
        }
    }

    private fun logFormError(error: FormError?) {
        if (error != null) {
            // Joins the code and message, e.g. code 2 with message "timeout" gives "2: timeout".
            val msg = String.format("%s: %s", error.errorCode, error.message)
            Log.w("GSUMPImpl", "presentForm requestConsentInfoUpdate--->$msg")
        }
    }

    private fun showConsentFormIfRequired(activity: Activity) {
        if (!umpAvailable) return
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
            logConsentComplete(error)
        }
    }

    private fun logConsentComplete(error: FormError?) {
        Log.d("GSUMPImpl", "Consent gathering process is complete " + (error?.message ?: ""))
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Log.d("GSUMPImpl", "requestConsentInfoUpdate successfully")
        // A null consentInformation makes this comparison false, which takes the log-only branch.
        if (consentInformation?.isConsentFormAvailable == true) {
            showConsentFormIfRequired(activity)
        } else {
            Log.d("GSUMPImpl", "Consent form is not available " + consentInformation?.getConsentStatus())
        }
    }

    private fun logPrivacyFormDismissed(error: FormError?) {
        Log.d("GSUMPImpl", "showPrivacyOptionsForm onConsentFormDismissed " + (error?.message ?: ""))
    }

    fun isPrivacyOptionsRequired(): Boolean {
        if (!umpAvailable) return false
        // Null info or any status other than REQUIRED counts as not required.
        val required = consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        Log.d("GSUMPImpl", "Privacy options required: $required")
        return required
    }

    fun showPrivacyOptions(activity: Activity) {
        if (!umpAvailable) return
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
            logPrivacyFormDismissed(error)
        }
    }

    fun canRequestAds(): Boolean {
        if (!umpAvailable) return false
        // Copied to a local so the null check and the canRequestAds call act on the same
        // reference.
        val info = consentInformation
        return info != null && info.canRequestAds()
    }

}
