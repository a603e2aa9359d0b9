// The example: does the host's part (a small space in the store, the plugin started through the host stand-in) and prints what the plugin returns.
package com.atlassian.confluence.host;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.user.User;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;

import org.springframework.context.ConfigurableApplicationContext;

public class ExampleMain {

    public static void main(String[] args) throws Exception {
        ContentStore store = new ContentStore();
        Space space = store.addSpace("DOC", "Documentation", "<p>All about the product.</p>");
        Page home = store.add(new Page(space, "Home", "<p>Welcome. Read <a href=\"/display/DOC/Getting+Started\">Getting Started</a>.</p>"));
        space.setHomePage(home);
        Page gettingStarted = store.add(new Page(space, "Getting Started", "<p>Install the plugin, then open the space.</p>"));
        gettingStarted.setParent(home);
        Page setup = store.add(new Page(space, "Setup", "<p>Install it through the plugin manager.</p>"));
        setup.setParent(gettingStarted);
        store.add(new Page(space, "Reference", "<p>Every setting in one table.</p>")).setParent(home);
        store.add(new BlogPost(space, "Release 1.0", "<p>The first release.</p>", Date.from(Instant.parse("2026-12-01T09:00:00Z"))));
        store.add(new BlogPost(space, "Release 1.1", "<p>Faster search.</p>", Date.from(Instant.parse("2026-12-10T09:00:00Z"))));
        store.addAttachment(gettingStarted, "notes.txt", "text/plain", "first notes".getBytes(StandardCharsets.UTF_8));
        gettingStarted.getLabels().add(new Label("howto"));
        setup.getLabels().add(new Label("howto"));
        User reader = store.addUser("reader");
        store.grant(reader, Permission.VIEW, space);

        try (ConfigurableApplicationContext context = PluginHost.start(store)) {
            Repository repository = context.getBean(RepositoryFactory.class).createRepository("DOC", Collections.emptyMap());
            System.out.println("Confluence build:    " + GeneralUtil.getBuildNumber());
            System.out.println("Repository:          " + repository.getName());
            Content homePage = repository.getHomePage();
            System.out.println("Home page:           " + homePage.getTitle());
            System.out.println("Home page content:   " + homePage.getContent());
            for (Content child : homePage.getChildren()) {
                System.out.println("Child of home page:  " + child.getTitle());
            }
            System.out.println("Next after home:     " + homePage.getNext().getTitle());
            Attachment attachment = repository.getContent(gettingStarted.getIdAsString()).getAttachments().get(0);
            System.out.println("Attachment:          " + attachment.getFileName() + ", "
                    + attachment.getContentAsStream().readAllBytes().length + " bytes");
            String url = repository.getContent(setup.getIdAsString()).getUrl();
            System.out.println("Link " + url + " resolves to: "
                    + ((ReferenceResolver) repository).getContentForLink(url).getTitle());
            System.out.println("reader may view DOC: " + repository.hasPermission(reader, ContentPermission.VIEW));
            for (SearchResultItem item : repository.search(new SearchRequest("install")).getItems()) {
                System.out.println("Search hit:          " + item.getDisplayTitle() + " | " + item.getDescription());
            }
        }
    }
}
