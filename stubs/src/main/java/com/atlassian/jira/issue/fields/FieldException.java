/* Stand-in for the host's FieldException (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields;

public class FieldException extends Exception {
}
