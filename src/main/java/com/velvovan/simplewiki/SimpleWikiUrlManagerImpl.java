/*
 * Builds absolute wiki URLs by appending fixed paths to the base URL, and parses page URLs back
 * into a project key and page name. Page and file names go through encode, and parseUrl applies
 * the matching decode, so a page name survives a round trip through getPageUrl and parseUrl. If
 * encoding fails, the error is logged and the name is left off the URL instead of an exception
 * being thrown.
 */
package com.velvovan.simplewiki;

import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.velvovan.simplewiki.model.Attachment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class SimpleWikiUrlManagerImpl implements SimpleWikiUrlManager {
    private static Logger log = Logger.getLogger(SimpleWikiUrlManagerImpl.class);

    private JiraBaseUrls jiraBaseUrls;
    private Pattern urlPattern;
    private Pattern publicUrlPattern;

    public SimpleWikiUrlManagerImpl(JiraBaseUrls jiraBaseUrls) {
        this.jiraBaseUrls = jiraBaseUrls;

        // Each pattern takes the shortest project key up to the first "/view/", then the page
        // segment up to the next slash. Because find is used, the path can appear anywhere in the
        // string.
        urlPattern = Pattern.compile("/wiki/p/(.+?)/view/([^/]+)");
        publicUrlPattern = Pattern.compile("/wiki/public/(.+?)/view/([^/]+)");
    }

    @Override
    public String getPageUrl(String projectKey, String page) {
        StringBuilder linkUrlBuilder = new StringBuilder();

        linkUrlBuilder.append(jiraBaseUrls.baseUrl()).append("/wiki/p/").append(projectKey);

        // A null page gives the bare project path with no view segment, such as base +
        // /wiki/p/ABC. The page "My Page" gives base + /wiki/p/ABC/view/My%20Page.
        if (page != null) {
            try {
                linkUrlBuilder.append("/view/").append(encode(page));
            } catch (UnsupportedEncodingException ex) {
                log.error("Couldn't encode page " + page, ex);
            }
        }

        return linkUrlBuilder.toString();
    }

    @Override
    public String getProjectUrl(String projectKey) {
        StringBuilder linkUrlBuilder = new StringBuilder();

        linkUrlBuilder.append(jiraBaseUrls.baseUrl()).append("/wiki/p/");

        // A null key gives just base + /wiki/p/; any other key gives base + /wiki/p/KEY/view.
        if (projectKey == null) {
            return linkUrlBuilder.toString();
        }

        linkUrlBuilder.append(projectKey).append("/view");

        return linkUrlBuilder.toString();
    }

    @Override
    public String getAttachmentUrl(Attachment attachment) {
        StringBuilder attachmentUrlBuilder = new StringBuilder();

        // Attachment and thumbnail URLs have the form base + servlet path + ID + "_" + encoded
        // file name. For example, ID 42 and "a b.png" give .../page-attachment/42_a%20b.png.
        attachmentUrlBuilder.append(jiraBaseUrls.baseUrl())
                .append("/plugins/servlet/page-attachment/")
                .append(attachment.getID()).append("_");

        try {
            attachmentUrlBuilder.append(encode(attachment.getFilename()));
        } catch (UnsupportedEncodingException ex) {
            log.error("Couldn't encode attachment " + attachment.getFilename(), ex);
        }

        return attachmentUrlBuilder.toString();
    }

    @Override
    public String getThumbnailUrl(Attachment attachment) {
    	StringBuilder attachmentUrlBuilder = new StringBuilder();

        attachmentUrlBuilder.append(jiraBaseUrls.baseUrl())
                .append("/plugins/servlet/page-thumbnail/")
                .append(attachment.getID()).append("_");

        try {
            attachmentUrlBuilder.append(encode(attachment.getFilename()));
        } catch (UnsupportedEncodingException ex) {
            log.error("Couldn't encode attachment " + attachment.getFilename(), ex);
        }

        return attachmentUrlBuilder.toString();
    }

    @Override
    public Pair<String, String> parseUrl(String url) throws UnsupportedEncodingException {
        Matcher matcher = urlPattern.matcher(url);
        String projectKey = null;
        String page = null;

        if (matcher.find()) {
            projectKey = matcher.group(1);
            page = decode(matcher.group(2));
        } else {
            // The public form is tried only when the private form finds nothing.
            matcher = publicUrlPattern.matcher(url);

            if (matcher.find()) {
                projectKey = matcher.group(1);
                page = decode(matcher.group(2));
            }
        }

        // Both parts of the pair are null when neither pattern matches. Only the page is decoded;
        // the project key is returned as found.
        return Pair.of(projectKey, page);
    }

    private String encode(String s) throws UnsupportedEncodingException {
        // URLEncoder writes + for a space, and swapping it for %20 cannot hit a literal +, since
        // that is already %2B. For example, "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
    }

    private String decode(String s) throws UnsupportedEncodingException {
        // Reverses encode: %20 first becomes +, then URLDecoder turns + into a space and %2B back
        // into +.
        return URLDecoder.decode(s.replaceAll("%20", "+"), "UTF-8");
    }
}
