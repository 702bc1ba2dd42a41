/*
 * Keeps wiki page mentions in step with issues. Once Spring has initialised the bean, it registers
 * with the event publisher. Each issue event whose type is create, update, or a comment add, edit
 * or delete then makes MentionService update the mentions for that issue. destroy unregisters the
 * bean, so no events arrive after it is removed.
 */
package com.velvovan.simplewiki;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.FieldException;
import com.velvovan.simplewiki.service.MentionService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Listens for the issue updated / created events and syncs the wiki page mentions
 */
public class MarkupChangeListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final MentionService mentionService;

    private static final List<Long> EVENT_TYPES = Arrays.asList(
            EventType.ISSUE_CREATED_ID,
            EventType.ISSUE_UPDATED_ID,
            EventType.ISSUE_COMMENTED_ID,
            EventType.ISSUE_COMMENT_EDITED_ID,
            EventType.ISSUE_COMMENT_DELETED_ID
    );

    public MarkupChangeListener(EventPublisher eventPublisher, MentionService mentionService) {
        this.eventPublisher = eventPublisher;
        this.mentionService = mentionService;
    }

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) throws FieldException {
        // Events without a type id are skipped before unboxing, which would otherwise throw.
        if (issueEvent.getEventTypeId() == null) return;
        long eventTypeId = issueEvent.getEventTypeId();
        // contains boxes the long back to a Long, so it matches the Long ids listed above.
        if (EVENT_TYPES.contains(eventTypeId)) {
            Issue issue = issueEvent.getIssue();
            mentionService.updatePageMentions(issue);
        }
    }

    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }

    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }
}
