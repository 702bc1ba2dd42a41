/*
 * Calls the page and tag persistence components of the started host directly. It saves pages,
 * reads them back by name and by id, filters them with PageQuery, and deletes them. One test
 * reopens the stored database files on their own to show that saved data lives on disk. All tests
 * share the same store, so pages of one test stay visible to the others.
 */
package com.velvovan.simplewiki.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import standin.HostActiveObjects;

public class PagePersistenceTest extends HostTestCase {

    /**
     * Both components are fetched once per test instance from the running host.
     */
    private final PagePersistence pages = component("wikiPersistenceService", PagePersistence.class);
    private final TagPersistence tags = component("tagPersistence", TagPersistence.class);

    @Test
    public void aPageRoundTripsWithItsFieldsAndOutlivesTheDatabase() throws Exception {
        // Arguments are project, name, body, owner, modifying user, title, archived and
        // anonymous-allowed, as the getters below confirm.
        pages.savePage("DEMO", "RoundTrip", "Body text", "admin", "bob", "Round trip", false, true);
        Page page = pages.getPage("DEMO", "RoundTrip");
        assertEquals("Body text", page.getBody());
        assertEquals("admin", page.getOwner());
        assertEquals("bob", page.getModifiedUser());
        assertEquals("Round trip", page.getTitle());
        assertFalse(page.isArchived());
        assertTrue(page.isAnonymousAllowed());
        // On the first save the created and modified dates are the same.
        assertEquals(page.getCreatedDate(), page.getModifiedDate());

        // Nulls keep the stored values; archiving sets the archived date to the save's time.
        pages.savePage("DEMO", "RoundTrip", null, "admin", "admin", null, true, null);
        page = pages.getById(page.getID());
        assertEquals("Body text", page.getBody());
        assertTrue(page.isArchived());
        assertEquals(page.getModifiedDate(), page.getArchivedDate());
        // A page that does not exist gives an empty string here, not null.
        assertEquals("", pages.loadPage("DEMO", "Missing"));

        // A second store is opened on the files under HOME/data/activeobjects with the plug-in
        // key, and it still finds the page by its id.
        HostActiveObjects reopened = new HostActiveObjects(new java.io.File(HOME.getRoot(), "data/activeobjects"), host.getPlugin().getPluginKey());
        try {
            assertEquals("Body text", reopened.get(Page.class, page.getID()).getBody());
        } finally {
            // The second store is closed even when the assertion fails.
            reopened.close();
        }
    }

    @Test
    public void theQueryFiltersCombine() throws Exception {
        pages.savePage("TEAM", "Alpha", "first body", "admin", "admin", "Alpha release", false, false);
        pages.savePage("TEAM", "Beta", "second BODY", "bob", "bob", "Beta release", false, true);
        pages.savePage("TEAM", "Gamma", "third", "bob", "bob", "Gamma notes", true, false);
        pages.savePage("OPS", "Alpha", "other project", "admin", "admin", "Alpha release", false, false);
        // Only the TEAM pages get tags: Alpha gets release and q1, Beta gets release.
        tags.addPageTag(pages.getPage("TEAM", "Alpha").getID(), ImmutableSet.of("release", "q1"));
        tags.addPageTag(pages.getPage("TEAM", "Beta").getID(), ImmutableSet.of("release"));

        PageQuery query = new PageQuery();
        query.setTitle("release");
        // Title matching takes "release" from "Alpha release" and "Beta release". The OPS page
        // named Alpha is left out by the project.
        assertEquals(ImmutableSet.of("Alpha", "Beta"), names(pages.listPages("TEAM", query)));
        query.setOwner("bob");
        // Filters combine: adding owner bob narrows the title match to Beta.
        assertEquals(ImmutableSet.of("Beta"), names(pages.listPages("TEAM", query)));

        query = new PageQuery();
        query.setTags(ImmutableSet.of("q1"));
        assertEquals(ImmutableSet.of("Alpha"), names(pages.listPages("TEAM", query)));
        query.setTags(ImmutableSet.of("unknown"));
        // A tag no page carries gives an empty list rather than every page.
        assertTrue(pages.listPages("TEAM", query).isEmpty());

        query = new PageQuery();
        query.setBody("body");
        query.setArchive(false);
        // "body" also matches "second BODY", so body matching ignores case.
        assertEquals(ImmutableSet.of("Alpha", "Beta"), names(pages.listPages("TEAM", query)));
        query.setAnonymousAllowed(true);
        assertEquals(ImmutableSet.of("Beta"), names(pages.listPages("TEAM", query)));

        query = new PageQuery();
        // "NOTES" matches the title "Gamma notes". The dates run from the epoch to a minute ahead,
        // so they exclude nothing here, not even the archived Gamma.
        query.setText("NOTES");
        query.setNewerThan(new Date(0));
        query.setOlderThan(new Date(System.currentTimeMillis() + 60000));
        assertEquals(ImmutableSet.of("Gamma"), names(pages.listPages("TEAM", query)));
        // Integer.MIN_VALUE and an empty prefix return every tag in use; set equality ignores
        // order.
        assertEquals(ImmutableSet.of("release", "q1"), tags.getTags(Integer.MIN_VALUE, ""));
        // For Beta, which has only release, the prefix "q" returns q1.
        assertEquals(ImmutableSet.of("q1"), tags.getTags(pages.getPage("TEAM", "Beta").getID(), "q"));
    }

    /**
     * Copies the names into a set so that results are compared without regard to order.
     */
    private static ImmutableSet<String> names(List<Page> found) {
        List<String> names = new ArrayList<String>();
        for (Page page : found) {
            names.add(page.getName());
        }
        return ImmutableSet.copyOf(names);
    }

    @Test
    public void deletedPagesAreGone() throws Exception {
        pages.savePage("OPS", "Doomed", "x", "admin", "admin", "Doomed", false, false);
        pages.deletePage("OPS", "Doomed");
        // After deletion the lookup by project and name returns null.
        assertNull(pages.getPage("OPS", "Doomed"));
    }
}
