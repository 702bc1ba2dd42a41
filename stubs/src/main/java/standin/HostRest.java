/* Stand-in for the host's own REST calls that a try needs: create, edit and comment an issue (publishing the host's IssueEvent) and run a scheduled job at once (scheduler admin). */
package standin;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * POST /rest/host/issue (form project, summary, description) creates an issue and answers its key;
 * POST /rest/host/issue/KEY (form summary, description, comment, each optional) edits or comments it;
 * POST /rest/host/scheduler/JOBKEY runs a scheduled job now (administrators only).
 */
public class HostRest extends HttpServlet {

    private final HostIssues issues;
    private final HostUsers users;
    private final HostEvents events;
    private final HostScheduler scheduler;

    public HostRest(Map<String, Object> services) {
        issues = (HostIssues) services.get("hostIssues");
        users = (HostUsers) services.get("hostUsers");
        events = (HostEvents) services.get("eventPublisher");
        scheduler = (HostScheduler) services.get("pluginScheduler");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ApplicationUser user = users.getUser();
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else if (path.startsWith("/scheduler/")) {
            if (!users.isSystemAdmin(user.getName())) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            } else if (scheduler.runNow(path.substring("/scheduler/".length()))) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such job is scheduled");
            }
        } else if (path.equals("/issue")) {
            MutableIssue issue = issues.create(request.getParameter("project"), user, request.getParameter("summary"),
                    request.getParameter("description"));
            if (issue == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such project");
                return;
            }
            events.publish(new IssueEvent(issue, EventType.ISSUE_CREATED_ID));
            response.setStatus(HttpServletResponse.SC_CREATED);
            response.getWriter().print(issue.getKey());
        } else if (path.startsWith("/issue/")) {
            MutableIssue issue = issues.getIssueObject(path.substring("/issue/".length()));
            if (issue == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such issue");
                return;
            }
            // A summary or description change and a comment publish separate ISSUE_UPDATED and
            // ISSUE_COMMENTED events here, whereas Jira, editing with a comment, fires one update
            // event that carries the comment.
            if (request.getParameter("summary") != null || request.getParameter("description") != null) {
                issues.edit(issue, request.getParameter("summary"), request.getParameter("description"));
                events.publish(new IssueEvent(issue, EventType.ISSUE_UPDATED_ID));
            }
            if (request.getParameter("comment") != null) {
                issues.comment(issue, user, request.getParameter("comment"));
                events.publish(new IssueEvent(issue, EventType.ISSUE_COMMENTED_ID));
            }
            response.getWriter().print(issue.getKey());
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
