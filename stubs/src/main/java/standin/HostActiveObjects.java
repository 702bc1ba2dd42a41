/* Stand-in for the host's ActiveObjects service: hands every call on to the served AO core's EntityManager over an embedded H2 database file. */
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.Transaction;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.atlassian.TablePrefix;
import net.java.ao.db.H2DatabaseProvider;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import net.java.ao.schema.info.SimpleEntityInfoResolverFactory;

import org.h2.jdbcx.JdbcConnectionPool;

public class HostActiveObjects implements ActiveObjects {

    private final JdbcConnectionPool pool;
    private final EntityManager entityManager;

    /** Opens (or creates) the database in the given folder; the table prefix comes from the plug-in key, as the host makes it. */
    public HostActiveObjects(File folder, String pluginKey) {
        folder.mkdirs();
        pool = JdbcConnectionPool.create("jdbc:h2:file:" + new File(folder, "activeobjects").getAbsolutePath(), "sa", "");
        DisposableDataSource dataSource = (DisposableDataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DisposableDataSource.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("dispose")) {
                            pool.dispose();
                            return null;
                        }
                        return method.invoke(pool, args);
                    }
                });
        entityManager = new EntityManager(new H2DatabaseProvider(dataSource), new Configuration(tablePrefix(pluginKey)));
    }

    private static String tablePrefix(String pluginKey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pluginKey.getBytes(StandardCharsets.UTF_8));
            return String.format("AO_%02X%02X%02X_", digest[0], digest[1], digest[2]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void migrate(Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public NameConverters getNameConverters() {
        return entityManager.getNameConverters();
    }

    public void close() {
        entityManager.getProvider().dispose();
    }

    /**
     * Every SQLException from the entity manager leaves this method, and each method below it, as
     * an IllegalStateException in this stub, whereas the host's ActiveObjects wraps it in
     * ActiveObjectsSqlException.
     */
    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        try {
            return entityManager.get(type, key);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends RawEntity<?>> T create(Class<T> type, Map<String, Object> params) {
        try {
            return (T) entityManager.create((Class) type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends RawEntity<?>> T create(Class<T> type, DBParam... params) {
        try {
            return (T) entityManager.create((Class) type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends RawEntity<?>> T[] find(Class<T> type) {
        try {
            return (T[]) entityManager.find((Class) type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends RawEntity<?>> T[] find(Class<T> type, String criteria, Object... parameters) {
        try {
            return (T[]) entityManager.find((Class) type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends RawEntity<?>> T[] find(Class<T> type, Query query) {
        try {
            return (T[]) entityManager.find((Class) type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
        try {
            return entityManager.count(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T> T executeInTransaction(final TransactionCallback<T> callback) {
        try {
            return new Transaction<T>(entityManager) {
                @Override
                protected T run() {
                    return callback.doInTransaction();
                }
            }.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Configuration implements EntityManagerConfiguration, NameConverters {
        private final TableNameConverter tableNameConverter;

        Configuration(final String prefix) {
            tableNameConverter = new AtlassianTableNameConverter(new TablePrefix() {
                @Override
                public String prepend(String string) {
                    return prefix + string;
                }
            });
        }

        @Override
        public boolean useWeakCache() {
            return false;
        }

        @Override
        public NameConverters getNameConverters() {
            return this;
        }

        @Override
        public SchemaConfiguration getSchemaConfiguration() {
            return new DefaultSchemaConfiguration();
        }

        @Override
        public EntityInfoResolverFactory getEntityInfoResolverFactory() {
            return new SimpleEntityInfoResolverFactory();
        }

        @Override
        public TableNameConverter getTableNameConverter() {
            return tableNameConverter;
        }

        @Override
        public FieldNameConverter getFieldNameConverter() {
            return new AtlassianFieldNameConverter();
        }

        @Override
        public SequenceNameConverter getSequenceNameConverter() {
            return new AtlassianSequenceNameConverter();
        }

        @Override
        public TriggerNameConverter getTriggerNameConverter() {
            return new AtlassianTriggerNameConverter();
        }

        @Override
        public IndexNameConverter getIndexNameConverter() {
            return new AtlassianIndexNameConverter();
        }

        @Override
        public UniqueNameConverter getUniqueNameConverter() {
            return new AtlassianUniqueNameConverter();
        }
    }
}
