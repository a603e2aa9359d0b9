/*
 * Gives each test a fresh in-memory content store with one space and a started plugin context. It
 * then obtains a repository for DOC through the factory, as a host would. Fixtures are added
 * before the host starts, and tests can still change the store afterwards. The context is closed
 * after each test, so no started plugin carries over to the next test.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.host.ContentStore;
import com.atlassian.confluence.host.PluginHost;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.time.Instant;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the plugin as the host does, over a space DOC with the page tree
 * home -> [a -> [a1, a2 -> [a2x]], b] and blog posts on December 1, 5 and 10.
 */
public abstract class PluginTestBase {

    /**
     * Base URL that tests put in front of the paths they expect in generated links.
     */
    protected static final String BASE_URL = "http://localhost:8090";

    protected ContentStore store;
    protected Space space;
    protected Page home, a, a1, a2, a2x, b;
    protected BlogPost post1, post2, post3;
    protected ConfigurableApplicationContext context;
    protected RepositoryFactory factory;
    protected Repository repository;

    @Before
    public void startPlugin() {
        store = new ContentStore();
        space = store.addSpace("DOC", "Documentation", "<p>About DOC</p>");
        home = page("Home", null);
        // Setting the home page gives the tree its root, which getHomePage and parent navigation
        // rely on.
        space.setHomePage(home);
        a = page("Getting Started", home);
        a1 = page("A1", a);
        a2 = page("A2", a);
        a2x = page("A2X", a2);
        b = page("B", home);
        // Each post is dated at 08:00 UTC on the given day, and that day appears in its display
        // URL.
        post1 = post("Post 1", "2026-12-01");
        post2 = post("Post 2", "2026-12-05");
        post3 = post("Post 3", "2026-12-10");
        context = PluginHost.start(store);
        factory = context.getBean(RepositoryFactory.class);
        // The repository used by the tests is built by the factory from the space key, with null
        // as the second argument.
        repository = factory.createRepository("DOC", null);
    }

    @After
    public void stopPlugin() {
        context.close();
    }

    protected Page page(String title, Page parent) {
        // The stored page is linked to its parent after it is added, and a null parent makes it a
        // root page.
        Page page = store.add(new Page(space, title, "<p>" + title + " text</p>"));
        page.setParent(parent);
        return page;
    }

    protected BlogPost post(String title, String day) {
        return store.add(new BlogPost(space, title, "<p>" + title + "</p>", Date.from(Instant.parse(day + "T08:00:00Z"))));
    }

    /**
     * Creates a new autowired instance instead of looking up a registered bean, so helper classes
     * that are not in the context can be tested with their dependencies injected.
     */
    protected <T> T bean(Class<T> type) {
        return context.getAutowireCapableBeanFactory().createBean(type);
    }
}
