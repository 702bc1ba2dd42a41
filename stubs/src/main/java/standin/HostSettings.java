/* Stand-in for the host's settings and environment: base URL, home folder, version, database type, thumbnail size, durations and property sets kept in files. */
package standin;

import com.atlassian.jira.config.database.DatabaseConfig;
import com.atlassian.jira.config.database.DatabaseConfigurationManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.JiraHome;
import com.atlassian.jira.config.util.ThumbnailConfiguration;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.plugin.webresource.WebResourceUrlProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HostSettings implements ApplicationProperties, JiraHome, BuildUtilsInfo, JiraBaseUrls, ThumbnailConfiguration,
        JiraDurationUtils, VelocityRequestContextFactory, JiraPropertySetFactory, DatabaseConfigurationManager, WebResourceUrlProvider {

    private final HostData data;
    private final File dataDirectory;
    private final File logDirectory;
    private final Map<String, PropertySet> propertySets = new HashMap<String, PropertySet>();

    HostSettings(HostData data, File home) {
        this.data = data;
        dataDirectory = new File(home, "data");
        logDirectory = new File(home, "log");
        dataDirectory.mkdirs();
        logDirectory.mkdirs();
    }

    @Override
    public String getString(String key) {
        // Only the base URL key gives a value; every other application property is null here,
        // where Jira returns its stored or default setting.
        return "jira.baseurl".equals(key) ? data.baseUrl : null;
    }

    @Override
    public File getDataDirectory() {
        return dataDirectory;
    }

    @Override
    public File getLogDirectory() {
        return logDirectory;
    }

    /** "7.13.0" gives {7, 13, 0}. */
    @Override
    public int[] getVersionNumbers() {
        String[] parts = data.buildVersion.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceAll("\\D.*", "");
            numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return numbers;
    }

    @Override
    public String baseUrl() {
        return data.baseUrl;
    }

    /** The relative base URL, i.e. the context path: empty, as the host serves at the root. */
    @Override
    public String getBaseUrl() {
        return "";
    }

    @Override
    public int getMaxWidth() {
        // Fixed at 200 by 200 pixels rather than read from the thumbnail settings as in Jira.
        return 200;
    }

    @Override
    public int getMaxHeight() {
        return 200;
    }

    /** Seconds as weeks, days, hours and minutes of the calendar, e.g. 5400 gives "1h 30m". */
    @Override
    public String getShortFormattedDuration(Long duration) {
        if (duration == null) {
            return "";
        }
        long seconds = duration;
        // A day is 24 hours and a week 7 days here, unlike Jira's default time tracking of 8-hour
        // days and 5-day weeks: 90000 seconds gives "1d 1h" here, not "3d 1h".
        long[] sizes = {7 * 24 * 3600, 24 * 3600, 3600, 60};
        String[] units = {"w", "d", "h", "m"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sizes.length; i++) {
            if (seconds >= sizes[i]) {
                text.append(text.length() == 0 ? "" : " ").append(seconds / sizes[i]).append(units[i]);
                seconds %= sizes[i];
            }
        }
        return text.length() == 0 ? seconds + "s" : text.toString();
    }

    @Override
    public VelocityRequestContext getJiraVelocityRequestContext() {
        return new VelocityRequestContext() {
            @Override
            public String getBaseUrl() {
                return data.baseUrl;
            }
        };
    }

    /** One set per entity name, saved in <home>/data/propertyset-<name>.properties on every change. */
    @Override
    public synchronized PropertySet buildNoncachingPropertySet(String entityName) {
        // Each call with one entity name returns the same kept instance, whereas Jira's
        // non-caching sets go to the database on each read.
        PropertySet set = propertySets.get(entityName);
        if (set == null) {
            String fileName = "propertyset-" + entityName.replaceAll("[^A-Za-z0-9._-]", "_") + ".properties";
            set = new FilePropertySet(new File(dataDirectory, fileName));
            propertySets.put(entityName, set);
        }
        return set;
    }

    @Override
    public DatabaseConfig getDatabaseConfiguration() {
        // A fixed type, not the one configured for the host's home.
        return new DatabaseConfig("h2");
    }

    /** The served in-memory property set, saved as "type:value" lines after each change (booleans, numbers, strings, dates). */
    static class FilePropertySet extends MemoryPropertySet {
        private final File file;

        FilePropertySet(File file) {
            this.file = file;
            init(null, null);
            if (file.exists()) {
                load();
            }
        }

        private void load() {
            Properties stored = new Properties();
            try (InputStream in = Files.newInputStream(file.toPath())) {
                stored.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            for (String key : stored.stringPropertyNames()) {
                String entry = stored.getProperty(key);
                int type = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
                String text = entry.substring(entry.indexOf(':') + 1);
                super.setImpl(type, key, parse(type, text));
            }
        }

        private static Object parse(int type, String text) {
            switch (type) {
                case BOOLEAN:
                    return Boolean.valueOf(text);
                case INT:
                    return Integer.valueOf(text);
                case LONG:
                    return Long.valueOf(text);
                case DOUBLE:
                    return Double.valueOf(text);
                case DATE:
                    return new Date(Long.parseLong(text));
                default:
                    return text;
            }
        }

        private void save() {
            Properties stored = new Properties();
            for (Object key : getKeys()) {
                int type = getType((String) key);
                Object value = get(type, (String) key);
                // Values of any other type stay in memory only, are not written to the file and so
                // are gone when the set is next loaded.
                if (value instanceof Date) {
                    stored.setProperty((String) key, type + ":" + ((Date) value).getTime());
                } else if (value instanceof Boolean || value instanceof Number || value instanceof String) {
                    stored.setProperty((String) key, type + ":" + value);
                }
            }
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                stored.store(out, "Property set of the stand-in host");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }

        @Override
        protected synchronized void setImpl(int type, String key, Object value) {
            super.setImpl(type, key, value);
            save();
        }

        @Override
        public synchronized void remove(String key) {
            super.remove(key);
            save();
        }
    }
}
