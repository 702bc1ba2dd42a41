/*
 * Static helpers for hand-written SQL against ActiveObjects tables: comma-separated placeholder
 * lists, the real table name of an entity class, and checks of the database type. getTableName
 * reaches into the OSGi bundle of the given plugin to find the ActiveObjects configuration that
 * plugin registered. The table name therefore comes from that plugin's own name converter. The
 * database checks read Jira's database configuration each time they are called.
 */
package com.velvovan.jira.persistence;

import com.atlassian.activeobjects.config.ActiveObjectsConfiguration;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.database.DatabaseConfig;
import com.atlassian.jira.config.database.DatabaseConfigurationManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.osgi.factory.OsgiPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class QueryBuilderUtils
{
	/**
	 * Builds count placeholders joined by commas; for example, 3 gives "?,?,?", and zero or a
	 * negative count gives an empty string.
	 */
	public static String buildPlaceHolders(int count)
	{
		StringBuilder placeHolders = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			if (i == 0) placeHolders.append("?"); else placeHolders.append(",?");
		}
        
        return placeHolders.toString();
	}

	public static String getTableName(String pluginKey, Class clazz)
	{
		PluginAccessor pluginAccessor = ComponentAccessor.getPluginAccessor();
		// The cast means the key must name an OSGi plugin; its bundle gives access to that
		// plugin's service registry.
		OsgiPlugin osgiPlugin = (OsgiPlugin) pluginAccessor.getPlugin(pluginKey);
		BundleContext bundleContext = osgiPlugin.getBundle().getBundleContext();

		// Filters for services whose com.atlassian.plugin.key property equals the bundle's
		// symbolic name.
		String filter = String.format("(com.atlassian.plugin.key=%s)", osgiPlugin.getBundle().getSymbolicName());

		ServiceReference[] serviceReferences = null;
		try
		{
			serviceReferences = bundleContext.getServiceReferences("com.atlassian.activeobjects.config.ActiveObjectsConfiguration", filter);
		}
		catch (InvalidSyntaxException ex)
		{
			// A bad filter is only logged; serviceReferences stays null, and the method returns
			// null.
			Logger.getLogger(QueryBuilderUtils.class.getName()).log(Level.SEVERE, null, ex);
		}

		String tableName = null;

		// If no configuration service is found, the method returns null; if several are found, it
		// uses the first.
		if (serviceReferences != null && serviceReferences.length > 0)
		{
			ActiveObjectsConfiguration activeObjectsConfiguration = (ActiveObjectsConfiguration) bundleContext.getService(serviceReferences[0]);

			// The name comes from the table name converter in that plugin's own configuration, so
			// it matches what that converter produces for clazz.
			tableName = activeObjectsConfiguration.getNameConverters().getTableNameConverter().getName(clazz);
		}
        
        return tableName;
	}

	/**
	 * Looks up the database configuration afresh on each call rather than keeping it.
	 */
	public static boolean isMsSql()
	{
		DatabaseConfigurationManager databaseConfigurationManager = ComponentAccessor.getComponent(DatabaseConfigurationManager.class);
		DatabaseConfig databaseConfig = databaseConfigurationManager.getDatabaseConfiguration();
		
		return databaseConfig.isSqlServer();
	}

	public static boolean isPostgres()
	{
		DatabaseConfigurationManager databaseConfigurationManager = ComponentAccessor.getComponent(DatabaseConfigurationManager.class);
		DatabaseConfig databaseConfig = databaseConfigurationManager.getDatabaseConfiguration();

		return databaseConfig.isPostgres();
	}
}
