/* Stand-in for the host's plug-in licence manager: no licence is ever installed, so it always refuses. */
package standin;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class HostLicenseManager implements PluginLicenseManager {

    @Override
    public PluginLicense getLicense() {
        return null;
    }
}
