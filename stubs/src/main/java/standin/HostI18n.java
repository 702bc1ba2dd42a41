/* Stand-in for the host's i18n services: texts from the host's own file and the plug-in's i18n resources, formatted with MessageFormat. */
package standin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public class HostI18n implements I18nResolver, I18nHelper, I18nHelper.BeanFactory {

    private final Properties texts = new Properties();

    /** Each name is a properties resource on the class path, without its ending. */
    public HostI18n(String... resources) {
        for (String resource : resources) {
            load(resource);
        }
    }

    public final void load(String resource) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource + ".properties")) {
            if (in != null) {
                texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    @Override
    public String getText(String key) {
        return texts.getProperty(key, key);
    }

    @Override
    public String getText(String key, Serializable... arguments) {
        return MessageFormat.format(getText(key), (Object[]) arguments);
    }

    @Override
    public String getText(String key, String value1) {
        return MessageFormat.format(getText(key), value1);
    }

    @Override
    public I18nHelper getInstance(ApplicationUser user) {
        return this;
    }
}
