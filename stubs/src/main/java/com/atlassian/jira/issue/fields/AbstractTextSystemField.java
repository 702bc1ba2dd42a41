/* Stand-in for the host's AbstractTextSystemField (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.fields.renderer.RenderableField;

public abstract class AbstractTextSystemField implements OrderableField, RenderableField {
}
