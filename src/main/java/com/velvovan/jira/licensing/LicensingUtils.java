package com.velvovan.jira.licensing;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the host's licence manager whether the plug-in holds a valid licence. Whenever it does
 * not, the error list holds at least one message.
 */
public class LicensingUtils {

    private final PluginLicenseManager pluginLicenseManager;
    private final I18nResolver i18nResolver;

    public LicensingUtils(PluginLicenseManager pluginLicenseManager, I18nResolver i18nResolver) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.i18nResolver = i18nResolver;
    }

    public boolean isLicensed() {
        return getLicenseErrors().isEmpty();
    }

    public List<String> getLicenseErrors() {
        List<String> errors = new ArrayList<String>();
        PluginLicense license = pluginLicenseManager.getLicense();
        if (license == null) {
            errors.add(i18nResolver.getText("simplewiki.license.missing"));
        } else if (!license.isValid()) {
            errors.add(i18nResolver.getText("simplewiki.license.invalid", license.getError()));
        }
        return errors;
    }
}
