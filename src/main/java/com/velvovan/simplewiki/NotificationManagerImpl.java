/*
 * Sends email notifications when wiki text changes. Users newly mentioned as [~name] get a mention
 * mail, and page watchers get a watch mail; the inComments flag picks the page or comment variant
 * of each. The constructor registers a before-edit callback with the wiki service, so an edit of
 * an existing page runs notifyOnEdit with the stored body and the incoming body. Each recipient
 * must pass sendMail's checks: the user is known and active, their address differs from the
 * current user's, they can open the page, and they have an address. Only then is a
 * template-rendered HTML email queued.
 */
package com.velvovan.simplewiki;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.mail.Email;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.mail.queue.SingleMailQueueItem;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.service.WatcherService;
import com.velvovan.simplewiki.service.WikiService;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class NotificationManagerImpl implements NotificationManager {
    /**
     * Title and body template pairs for the four kinds of mail: mention in a page, mention in
     * comments, watched page edited and watched page commented. Each pair is passed to sendMail as
     * title, then body.
     */
    private static final String MENTIONED_EMAIL_TEMPLATE = "templates/plugins/simplewiki/email/notification-body.vm";
    private static final String MENTIONED_TITLE_TEMPLATE = "templates/plugins/simplewiki/email/notification-title.vm";
    private static final String MENTIONED_IN_COMMENTS_EMAIL_TEMPLATE = "templates/plugins/simplewiki/email/comment-notification-body.vm";
    private static final String MENTIONED_IN_COMMENTS_TITLE_TEMPLATE = "templates/plugins/simplewiki/email/comment-notification-title.vm";
    private static final String WATCHED_EMAIL_TEMPLATE = "templates/plugins/simplewiki/email/watched-body.vm";
    private static final String WATCHED_TITLE_TEMPLATE = "templates/plugins/simplewiki/email/watched-title.vm";
    private static final String WATCHED_COMMENTED_EMAIL_TEMPLATE = "templates/plugins/simplewiki/email/comment-watched-body.vm";
    private static final String WATCHED_COMMENTED_TITLE_TEMPLATE = "templates/plugins/simplewiki/email/comment-watched-title.vm";

    // Matches user mentions written as [~username]
    private static final Pattern MENTION_PATTERN = Pattern.compile("\\[\\~(.+?)\\]");

    private final JiraAuthenticationContext authenticationContext;
    private final MailQueue mailQueue;
    private final CrowdService crowdService;
    private final SimpleWikiUrlManager simpleWikiUrlManager;
    private final TemplateRenderer templateRenderer;
    private final WatcherService watcherService;
    private final WikiPermissionManager wikiPermissionManager;

    /**
     * The wikiService argument is not kept as a field; it is used only to register the edit
     * callback below.
     */
    public NotificationManagerImpl(
            WikiService wikiService,
            MailQueue mailQueue,
            CrowdService crowdService,
            JiraAuthenticationContext authenticationContext,
            SimpleWikiUrlManager simpleWikiUrlManager,
            TemplateRenderer templateRenderer,
            WatcherService watcherService,
            WikiPermissionManager wikiPermissionManager) {

        this.mailQueue = mailQueue;
        this.crowdService = crowdService;
        this.authenticationContext = authenticationContext;
        this.simpleWikiUrlManager = simpleWikiUrlManager;
        this.templateRenderer = templateRenderer;
        this.watcherService = watcherService;
        this.wikiPermissionManager = wikiPermissionManager;

        wikiService.addBeforePageEditCallback(new WikiService.BeforePageEditCallback() {
            @Override
            public void beforePageEdit(Page model, PageBean bean, ApplicationUser currentUser) throws WikiOperationException {
                // With no stored page there is no old text to compare against, so no notifications
                // are sent.
                if (model != null) {
                    String oldWiki = model.getBody();
                    String wiki = bean.getBody();

                    // The stored model's body is passed as the old text and the bean's body as the
                    // new text, so only mentions the edit adds are mailed.
                    notifyOnEdit(oldWiki, wiki, model, false);
                }
            }
        });
    }

    @Override
    public void notifyOnEdit(String oldText, String newText, Page page, boolean inComments) throws WikiOperationException {
        // Only mentions absent from oldText count. Old "[~ann] [~bob]" and new "[~bob] [~cid]"
        // give just cid, so saving again does not mail existing mentions a second time.
        Collection<String> mentionedUsers = getNewMentionedUsers(oldText, newText);

        try {
            // Mentions are mailed first. The same collection then goes to the watcher step, so a
            // watcher who was just mentioned gets only the mention mail, not both.
            notifyMentionedUsers(mentionedUsers, page, inComments);
            notifyWatchedUsers(page, newText, inComments, mentionedUsers);
        } catch (IOException ex) {
            // Failures from template rendering, and access-check errors that sendMail wrapped as
            // IOException, surface here as a single WikiOperationException.
            throw new WikiOperationException("Error while sending notification", ex);
        }
    }

    private void notifyWatchedUsers(Page model, String newWiki, boolean inComments, Collection<String> mentionedUsers) throws WikiOperationException, IOException {
        String oldWiki = model.getBody();

        // Watchers are mailed only when the new text is non-null and differs from the page's
        // current body; a save with identical text sends them nothing.
        if ((oldWiki == null || !oldWiki.equals(newWiki)) && newWiki != null) {
            List<String> watchers = watcherService.getWatchers(model.getProjectKey(), model.getName());

            for (String watcher : watchers) {
                if (!mentionedUsers.contains(watcher)) {
                    if (inComments) {
                        sendMail(watcher, model, WATCHED_COMMENTED_TITLE_TEMPLATE, WATCHED_COMMENTED_EMAIL_TEMPLATE);
                    } else {
                        sendMail(watcher, model, WATCHED_TITLE_TEMPLATE, WATCHED_EMAIL_TEMPLATE);
                    }
                }
            }
        }
    }

    private void notifyMentionedUsers(Collection<String> users, Page model, boolean inComments) throws IOException {
        for (String user : users) {
            if (inComments) {
                sendMail(user, model, MENTIONED_IN_COMMENTS_TITLE_TEMPLATE, MENTIONED_IN_COMMENTS_EMAIL_TEMPLATE);
            } else {
                sendMail(user, model, MENTIONED_TITLE_TEMPLATE, MENTIONED_EMAIL_TEMPLATE);
            }
        }
    }

    private Collection<String> getNewMentionedUsers(String oldWiki, String wiki) {
        Set<String> oldUsers = parseUsers(oldWiki);
        Set<String> newUsers = parseUsers(wiki);

        // CollectionUtils.subtract returns a new collection holding newUsers minus oldUsers. Both
        // inputs are sets, so each name appears at most once.
        return CollectionUtils.subtract(newUsers, oldUsers);
    }

    /**
     * Returns every distinct name between "[~" and the next "]". For example, "hi [~ann], [~bob]
     * and [~ann]" gives {ann, bob}. Null or empty text returns the shared immutable empty set, so
     * callers must not add to the result.
     */
    Set<String> parseUsers(String wikiText) {
        if (StringUtils.isEmpty(wikiText)) {
            return Collections.EMPTY_SET;
        }

        Set<String> result = new HashSet<String>();
        Matcher matcher = MENTION_PATTERN.matcher(wikiText);

        while (matcher.find()) {
            result.add(matcher.group(1));
        }

        return result;
    }

    private void sendMail(String username, Page page, String titleTemplate, String bodyTemplate) throws IOException {
        User user = crowdService.getUser(username);

        // Skips unknown or inactive accounts, and anyone whose email equals the current user's, so
        // the person making the change is not mailed about it.
        if (user == null || !user.isActive() || authenticationContext.getUser().getEmailAddress().equals(user.getEmailAddress())) {
            return;
        }

        try {
            // Access is checked for each recipient, so mail goes only to users who can open the
            // page. The checked WikiOperationException is wrapped in IOException so it travels up
            // the same path as rendering errors.
            if (!wikiPermissionManager.hasAccessToPageForUser(page.getProjectKey(), page.getName(), username)) {
                return;
            }
        } catch (WikiOperationException ex) {
            throw new IOException(ex);
        }

        // Users with no email address are dropped after all other checks. The mail is queued, not
        // sent during this call.
        if (StringUtils.isNotEmpty(user.getEmailAddress())) {
            Email email = buildEmail(user, page, titleTemplate, bodyTemplate);
            MailQueueItem mailQueueItem = new SingleMailQueueItem(email);
            mailQueue.addItem(mailQueueItem);
        }
    }

    private Email buildEmail(User user, Page page, String titleTemplate, String bodyTemplate) throws IOException {
        // The title and body are rendered from separate but identical context maps, and the result
        // is sent as HTML.
        Email email = new Email(user.getEmailAddress());
        String body = buildEmailBody(user, page, bodyTemplate);
        String title = buildEmailTitle(user, page, titleTemplate);

        email.setBody(body);
        email.setSubject(title);

        email.setMimeType("text/html");

        return email;
    }

    private String buildEmailTitle(User user, Page page, String template) throws IOException {
        return buildTemplate(user, page, template);
    }

    private String buildEmailBody(User user, Page page, String template) throws IOException {
        return buildTemplate(user, page, template);
    }

    private String buildTemplate(User user, Page page, String template) throws IOException {
        Writer writer = new StringWriter();
        Map<String, Object> context = populateContext(user, page);

        templateRenderer.render(template, context, writer);

        return writer.toString();
    }

    /**
     * Template variables: username is the recipient's display name; pagename is the title, or the
     * page name when the title is empty; pageurl links to the page view; currentuser is the acting
     * user's name.
     */
    private Map<String, Object> populateContext(User user, Page page) {
        Map<String, Object> context = new HashMap<String, Object>();
        String pageUrl = simpleWikiUrlManager.getPageUrl(page.getProjectKey(), page.getName());
        String pageName = StringUtils.isEmpty(page.getTitle()) ? page.getName() : page.getTitle();

        context.put("username", user.getDisplayName());
        context.put("pagename", pageName);
        context.put("pageurl", pageUrl);
        context.put("currentuser", authenticationContext.getUser().getName());
        return context;
    }

}
