/* Stand-in for the host's issue search over the data file: a plain JQL subset, a Lucene index of keys and summaries, and saved filters. */
package standin;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.compatibility.bridge.search.SearchServiceBridge;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class HostSearch implements SearchProvider, SearchService, SearchServiceBridge, SearchRequestService {

    private static final List<String> FIELDS = Arrays.asList("key", "summary", "project", "status", "priority", "assignee",
            "reporter", "resolution", "created", "updated");
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", ">", ">=", "<", "<=", "~", "IN", "NOT IN");
    /** Priorities from the lowest to the highest; the two usual schemes share the ranks. */
    private static final List<String> PRIORITIES = Arrays.asList("trivial", "minor", "major", "critical", "blocker");
    private static final List<String> PRIORITIES_TOO = Arrays.asList("lowest", "low", "medium", "high", "highest");
    private static final String[] DATE_FORMATS = {"yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "yyyy/MM/dd", "yyyy-MM-dd"};
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'[^']*'|!=|>=|<=|[=<>~(),]|[^\\s=!<>~(),\"']+)");

    private final HostData data;
    private final HostProjects projects;
    private volatile IndexSearcher index;

    HostSearch(HostData data, HostProjects projects) {
        this.data = data;
        this.projects = projects;
        reindex();
    }

    /** Indexes the issues anew, as the host does when an issue changes. Field "key": the key in upper case, not analysed; field "summary": its lower-cased words. */
    void reindex() {
        RAMDirectory directory = new RAMDirectory();
        StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_36, CharArraySet.EMPTY_SET);
        IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, analyzer);
        try (IndexWriter writer = new IndexWriter(directory, config)) {
            for (HostData.Issue issue : data.issues) {
                Document document = new Document();
                document.add(new Field("key", issue.key.toUpperCase(), Field.Store.YES, Field.Index.NOT_ANALYZED));
                document.add(new Field("summary", issue.summary == null ? "" : issue.summary, Field.Store.NO, Field.Index.ANALYZED));
                writer.addDocument(document);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            index = new IndexSearcher(IndexReader.open(directory));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The issues that match both the JQL query and the Lucene query. */
    @Override
    public SearchResults search(Query query, ApplicationUser searcher, PagerFilter pager, org.apache.lucene.search.Query andQuery) {
        List<HostData.Issue> found = find(searcher, query);
        if (andQuery != null) {
            IndexSearcher index = this.index;
            Set<String> keys = new HashSet<String>();
            try {
                // The index holds only the key and summary fields, so a Lucene query on any other
                // field of Jira's index matches nothing here.
                for (ScoreDoc hit : index.search(andQuery, Math.max(1, index.maxDoc())).scoreDocs) {
                    keys.add(index.doc(hit.doc).get("key"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            List<HostData.Issue> matching = new ArrayList<HostData.Issue>();
            for (HostData.Issue issue : found) {
                if (keys.contains(issue.key.toUpperCase())) {
                    matching.add(issue);
                }
            }
            found = matching;
        }
        return page(found, pager);
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) {
        return page(find(searcher, query), pager);
    }

    /** A result without a query, which is not valid, when the query is not in the subset. */
    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        try {
            parse(query, data.user(searcher));
        } catch (IllegalArgumentException e) {
            return new ParseResult(null);
        }
        // The query is built with a null where clause and only its text kept, so getWhereClause()
        // gives null here, unlike Jira's parser, which returns the parsed clause tree.
        return new ParseResult(new QueryImpl(null, query));
    }

    /** A filter of the given user's, or null. */
    @Override
    public SearchRequest getFilter(JiraServiceContext context, Long filterId) {
        HostData.User user = data.user(context.getLoggedInUser());
        for (HostData.Filter filter : data.filters) {
            // Only filters the user owns are found here, while Jira also returns filters shared
            // with the user.
            if (user != null && filter.id.equals(filterId) && filter.owner.equals(user.name)) {
                return new SearchRequest(new QueryImpl(null, filter.jql));
            }
        }
        return null;
    }

    /** The user's filters whose names contain the searched name, ignoring case; those with that very name first. */
    @Override
    public SharedEntitySearchResult<SearchRequest> search(JiraServiceContext context, SharedEntitySearchParameters parameters,
            int pagePosition, int pageWidth) {
        HostData.User user = data.user(context.getLoggedInUser());
        String name = parameters.getName() == null ? "" : parameters.getName().trim().toLowerCase();
        List<SearchRequest> exact = new ArrayList<SearchRequest>();
        List<SearchRequest> others = new ArrayList<SearchRequest>();
        for (HostData.Filter filter : data.filters) {
            // Only the user's own filters are searched, unlike Jira's filter search, which also
            // finds filters shared with the user.
            if (user != null && filter.owner.equals(user.name) && filter.name.toLowerCase().contains(name)) {
                SearchRequest request = new SearchRequest(new QueryImpl(null, filter.jql));
                if (filter.name.toLowerCase().equals(name)) {
                    exact.add(request);
                } else {
                    others.add(request);
                }
            }
        }
        exact.addAll(others);
        int from = Math.min(pagePosition * pageWidth, exact.size());
        return new SharedEntitySearchResult<SearchRequest>(exact.subList(from, Math.min(from + pageWidth, exact.size())));
    }

    private List<HostData.Issue> find(ApplicationUser user, Query query) {
        String text = "";
        if (query instanceof QueryImpl && ((QueryImpl) query).getQueryString() != null) {
            text = ((QueryImpl) query).getQueryString();
        } else if (query != null && !(query instanceof QueryImpl)) {
            throw new IllegalArgumentException("Not a query of the stand-in host: " + query);
        }
        HostData.User searcher = data.user(user);
        Jql jql = parse(text, searcher);
        List<HostData.Issue> found = new ArrayList<HostData.Issue>();
        for (HostData.Issue issue : data.issues) {
            if (projects.canBrowse(issue.getProjectObject(), searcher) && jql.matches(issue)) {
                found.add(issue);
            }
        }
        Collections.sort(found, jql);
        return found;
    }

    private static SearchResults page(List<HostData.Issue> issues, PagerFilter pager) {
        int from = pager == null ? 0 : Math.min(pager.getStart(), issues.size());
        int to = pager == null ? issues.size() : (int) Math.min((long) from + pager.getMax(), issues.size());
        return new SearchResults(new ArrayList<Issue>(issues.subList(from, to)));
    }

    private Jql parse(String text, HostData.User searcher) {
        List<String> tokens = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(text);
        int at = 0;
        while (!text.substring(at).trim().isEmpty()) {
            matcher.region(at, text.length());
            if (!matcher.lookingAt()) {
                throw new IllegalArgumentException("Cannot read the query at: " + text.substring(at).trim());
            }
            tokens.add(matcher.group(1));
            at = matcher.end();
        }
        return new Jql(tokens, searcher);
    }

    private static Object fieldValue(HostData.Issue issue, String field) {
        switch (field) {
            case "key":
                return issue.key;
            case "summary":
                return issue.summary;
            case "project":
                return issue.project;
            case "status":
                return issue.status;
            case "priority":
                return issue.priority;
            case "assignee":
                return issue.assignee;
            case "reporter":
                return issue.reporter;
            case "resolution":
                return issue.resolution;
            case "created":
                return issue.getCreated();
            default:
                return issue.getUpdated();
        }
    }

    /** Compares two non-null values of a field: dates by time, keys by project and number, priorities by rank, the rest as text. */
    private static int compare(String field, Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Date || b instanceof Date) {
            throw new IllegalArgumentException("Not a date for " + field + ": " + (a instanceof Date ? b : a));
        }
        String x = a.toString();
        String y = b.toString();
        if (field.equals("key") && x.matches(".*-\\d+") && y.matches(".*-\\d+")) {
            int byProject = x.substring(0, x.lastIndexOf('-')).compareToIgnoreCase(y.substring(0, y.lastIndexOf('-')));
            return byProject != 0 ? byProject : Long.compare(Long.parseLong(x.substring(x.lastIndexOf('-') + 1)),
                    Long.parseLong(y.substring(y.lastIndexOf('-') + 1)));
        }
        // Priorities rank by their names in the two fixed lists, unlike Jira, which orders them by
        // the sequence set in its administration, and an unknown name ranks -1, below all known
        // ones.
        if (field.equals("priority") && rank(x) != rank(y)) {
            return Integer.compare(rank(x), rank(y));
        }
        return x.compareToIgnoreCase(y);
    }

    private static int rank(String priority) {
        int rank = PRIORITIES.indexOf(priority.toLowerCase());
        return rank >= 0 ? rank : PRIORITIES_TOO.indexOf(priority.toLowerCase());
    }

    private static Date parseDate(String text) {
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("Not a date (yyyy/MM/dd HH:mm or yyyy/MM/dd): " + text);
    }

    /** A parsed query: conditions joined by AND, and the order of the results. */
    private class Jql implements Comparator<HostData.Issue> {
        private final List<String> tokens;
        private final HostData.User searcher;
        private int position;
        private final List<Condition> conditions = new ArrayList<Condition>();
        private final List<String> orderFields = new ArrayList<String>();
        private final List<Boolean> descending = new ArrayList<Boolean>();

        Jql(List<String> tokens, HostData.User searcher) {
            this.tokens = tokens;
            this.searcher = searcher;
            // Conditions join with AND alone, and Jira's OR, NOT and parenthesised groups are
            // refused as parse errors.
            if (position < tokens.size() && !nextIs("ORDER")) {
                conditions.add(condition());
                while (nextIs("AND")) {
                    position++;
                    conditions.add(condition());
                }
            }
            if (position < tokens.size() && !nextIs("ORDER")) {
                throw new IllegalArgumentException("Unexpected '" + tokens.get(position) + "': conditions are joined with AND only");
            }
            if (position < tokens.size()) {
                expect("ORDER");
                expect("BY");
                sortField();
                while (nextIs(",")) {
                    position++;
                    sortField();
                }
            }
            if (position < tokens.size()) {
                throw new IllegalArgumentException("Unexpected '" + tokens.get(position) + "' in the query");
            }
        }

        private void sortField() {
            orderFields.add(field(next()));
            boolean down = false;
            if (nextIs("ASC") || nextIs("DESC")) {
                down = next().equalsIgnoreCase("DESC");
            }
            descending.add(down);
        }

        private boolean nextIs(String word) {
            return position < tokens.size() && tokens.get(position).equalsIgnoreCase(word);
        }

        private String next() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("The query ends too early");
            }
            return tokens.get(position++);
        }

        private void expect(String word) {
            String token = next();
            if (!token.equalsIgnoreCase(word)) {
                throw new IllegalArgumentException("Expected " + word + " but found '" + token + "'");
            }
        }

        private String field(String token) {
            String field = token.toLowerCase().equals("issuekey") ? "key" : token.toLowerCase();
            // Any field outside the fixed list, custom fields and text among them, is refused,
            // unlike Jira, which accepts every system and custom field.
            if (!FIELDS.contains(field)) {
                throw new IllegalArgumentException("Unknown field '" + token + "'; known: " + FIELDS);
            }
            return field;
        }

        private Condition condition() {
            String field = field(next());
            String operator = next().toUpperCase();
            if (operator.equals("NOT")) {
                expect("IN");
                operator = "NOT IN";
            } else if (operator.equals("IS")) {
                operator = "=";
                if (nextIs("NOT")) {
                    position++;
                    operator = "!=";
                }
            }
            if (!OPERATORS.contains(operator)) {
                throw new IllegalArgumentException("Unknown operator '" + operator + "'");
            }
            List<Object> values = new ArrayList<Object>();
            if (operator.endsWith("IN")) {
                expect("(");
                values.add(value(field));
                while (nextIs(",")) {
                    position++;
                    values.add(value(field));
                }
                expect(")");
            } else {
                values.add(value(field));
            }
            return new Condition(field, operator, values);
        }

        /** A literal in the field's terms: null for EMPTY, NULL and Unresolved, a date, a project key, or text. */
        private Object value(String field) {
            String token = next();
            String text;
            if (token.startsWith("\"")) {
                text = token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
            } else if (token.startsWith("'")) {
                text = token.substring(1, token.length() - 1);
            } else if (token.matches("[=<>~(),]|!=|>=|<=")) {
                throw new IllegalArgumentException("Expected a value but found '" + token + "'");
            } else if (nextIs("(")) {
                expect("(");
                expect(")");
                // currentUser() is the only function here, and Jira's others, such as now() or
                // membersOf(), are refused.
                if (!token.equalsIgnoreCase("currentUser")) {
                    throw new IllegalArgumentException("Unknown function " + token + "()");
                }
                return searcher == null ? "" : searcher.name;
            } else if (token.equalsIgnoreCase("EMPTY") || token.equalsIgnoreCase("NULL")) {
                return null;
            } else {
                text = token;
            }
            if (field.equals("resolution") && text.equalsIgnoreCase("Unresolved")) {
                return null;
            }
            if (field.equals("created") || field.equals("updated")) {
                // Only absolute dates in the listed formats are read, and relative values such as
                // "-1w", which Jira accepts, are refused.
                return parseDate(text);
            }
            if (field.equals("project")) {
                for (HostData.Project project : data.projects) {
                    if (project.key.equalsIgnoreCase(text) || project.name.equalsIgnoreCase(text) || project.id.toString().equals(text)) {
                        return project.key;
                    }
                }
            }
            return text;
        }

        boolean matches(HostData.Issue issue) {
            for (Condition condition : conditions) {
                if (!condition.matches(issue)) {
                    return false;
                }
            }
            return true;
        }

        /** Nulls sort first; issues that tie keep the data file's order. */
        @Override
        public int compare(HostData.Issue first, HostData.Issue second) {
            for (int i = 0; i < orderFields.size(); i++) {
                Object a = fieldValue(first, orderFields.get(i));
                Object b = fieldValue(second, orderFields.get(i));
                int result = a == null ? (b == null ? 0 : -1) : b == null ? 1 : HostSearch.compare(orderFields.get(i), a, b);
                if (result != 0) {
                    return descending.get(i) ? -result : result;
                }
            }
            return 0;
        }
    }

    private static class Condition {
        private final String field;
        private final String operator;
        private final List<Object> values;

        Condition(String field, String operator, List<Object> values) {
            this.field = field;
            this.operator = operator;
            this.values = values;
        }

        boolean matches(HostData.Issue issue) {
            Object actual = fieldValue(issue, field);
            Object value = values.get(0);
            switch (operator) {
                case "=":
                    return equal(actual, value);
                case "!=":
                    return actual != null && (value == null || !equal(actual, value));
                case "IN":
                case "NOT IN":
                    boolean found = false;
                    for (Object each : values) {
                        found |= equal(actual, each);
                    }
                    return operator.equals("IN") ? found : actual != null && !found;
                case "~":
                    // The ~ operator tests plain substring containment ignoring case, unlike
                    // Jira's text search, which matches analysed words and supports wildcards and
                    // stemming.
                    return actual != null && value != null && actual.toString().toLowerCase().contains(value.toString().toLowerCase());
                default:
                    if (actual == null || value == null) {
                        return false;
                    }
                    int result = compare(field, actual, value);
                    return operator.equals(">") ? result > 0 : operator.equals(">=") ? result >= 0
                            : operator.equals("<") ? result < 0 : result <= 0;
            }
        }

        private boolean equal(Object actual, Object value) {
            return actual == null ? value == null : value != null && compare(field, actual, value) == 0;
        }
    }
}
