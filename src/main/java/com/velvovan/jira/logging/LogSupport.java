/*
 * Sets up and tears down a separate rolling log file for the com.velvovan.jira logger, and lets
 * other components write to that logger. The platform lifecycle calls onStart to attach the
 * appender, and bean disposal calls destroy to detach and close it. Both calls find the appender
 * through the shared APPENDER_NAME, which is what ties them together. log can be called at any
 * time, but its messages reach the file only while the appender is attached.
 */
package com.velvovan.jira.logging;

import com.atlassian.jira.config.util.JiraHome;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.springframework.beans.factory.DisposableBean;

public class LogSupport implements LifecycleAware, DisposableBean
{
	/**
	 * Logger for this class itself, used only to report a failed setup; it is separate from the
	 * plugin logger named by LOGGER_NAME.
	 */
	private static final Logger log = Logger.getLogger(LogSupport.class);

	private static final String APPENDER_NAME = "top-shelf-solutions";
	private static final String LOGGER_NAME = "com.velvovan.jira";
	/**
	 * Each line holds the date, thread, level, the jira.username value from the log4j MDC, and
	 * then the message.
	 */
	private static final String LOG_PATTERN = "%d %t %p %X{jira.username} %m%n";

	private final JiraHome jiraHome;

	public LogSupport(JiraHome jiraHome)
	{
		this.jiraHome = jiraHome;
	}

	/**
	 * Removes the appender registered in {@link #onStart()}.
	 */
	@Override
	public void destroy() throws Exception
	{
		// Looks up by name, so only the appender added in onStart is detached and closed.
		Logger logger = Logger.getLogger(LOGGER_NAME);
		Appender appender = logger.getAppender(APPENDER_NAME);
		if (appender != null)
		{
			logger.removeAppender(appender);
			appender.close();
		}
	}

	/**
	 * Looks the logger up by name on every call, so messages go to whatever appenders it has at
	 * that moment.
	 */
	public void log(Level level, Object message)
	{
		Logger logger = Logger.getLogger(LOGGER_NAME);
		logger.log(level, message);
	}

	/**
	 * Attaches a rolling file appender to the plugin logger unless one is already registered.
	 */
	@Override
	public void onStart()
	{
		Logger logger = Logger.getLogger(LOGGER_NAME);
		// Without this check a repeated onStart would add a second appender, and each message
		// would be written twice.
		if (logger.getAppender(APPENDER_NAME) == null)
		{
			try
			{
				PatternLayout layout = new PatternLayout(LOG_PATTERN);
				// The file is top-shelf-solutions.log inside the directory that jiraHome reports
				// as its log directory.
				String fileName = new File(jiraHome.getLogDirectory(), APPENDER_NAME + ".log").getAbsolutePath();
				RollingFileAppender appender = new RollingFileAppender(layout, fileName, true);
				appender.setName(APPENDER_NAME);
				// Rolls over at 20480 KB (20 MB) and keeps up to five backups, so at most six
				// files exist.
				appender.setMaxFileSize("20480KB");
				appender.setMaxBackupIndex(5);
				logger.addAppender(appender);
			}
			catch (IOException ioe)
			{
				// The IOException is kept as the cause, but only the message is written to the
				// class logger before the exception is rethrown.
				IllegalStateException illegalStateException = new IllegalStateException("Unable to initialise TSS Logging support", ioe);
				log.error(illegalStateException.getMessage());
				throw illegalStateException;
			}
		}
	}
}
