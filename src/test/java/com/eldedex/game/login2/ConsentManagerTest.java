/*
 * Runs the consent request of ConsentManager on a plain activity and checks the outcome in the UMP
 * consent information.
 */
package com.eldedex.game.login2;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    /** The settings ask for the test geography (EEA): consent is required, the form gathers it, ads may then be requested. */
    @Test
    public void requestsConsentThenAdsMayBeRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentManager.requestConsentInfo(activity);
        // canRequestAds turns true only after the asynchronous consent flow has finished, so the
        // test waits on it as the condition.
        Servers.idleUntil(ConsentManager.INSTANCE::canRequestAds);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        // The same settings also make the privacy options entry point required.
        assertTrue(ConsentManager.INSTANCE.isPrivacyOptionsRequired());
    }
}
