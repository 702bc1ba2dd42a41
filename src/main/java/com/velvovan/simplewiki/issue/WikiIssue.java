/*
 * Extends the Jira Issue interface and declares accessors for the issue key, its Jira attachments
 * and its entity GenericValue.
 */
package com.velvovan.simplewiki.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;

import java.util.Collection;

import org.ofbiz.core.entity.GenericValue;

public interface WikiIssue extends Issue
{
	public String getKey();

	public Collection<Attachment> getAttachments();

	public GenericValue getGenericValue();
}
