/*
 * Checks that, with no licence installed, the licensing helper reports the plug-in as unlicensed
 * and gives one message read from the i18n/simplewiki bundle.
 */
package com.velvovan.jira.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;

import standin.HostI18n;
import standin.HostLicenseManager;

public class LicensingUtilsTest {

    @Test
    public void refusesWithAMessageWhenTheHostHasNoLicence() {
        LicensingUtils licensingUtils = new LicensingUtils(new HostLicenseManager(), new HostI18n("i18n/simplewiki"));

        assertFalse(licensingUtils.isLicensed());
        // Comparing with a one-element list checks both the text and that no second error was
        // added.
        assertEquals(Collections.singletonList("No licence for Simple Wiki is installed. Ask your administrator to install one."),
                licensingUtils.getLicenseErrors());
    }
}
