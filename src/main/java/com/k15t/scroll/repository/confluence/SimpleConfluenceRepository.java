/*
 * Exposes a single Confluence space as a runtime Repository and ReferenceResolver, wrapping its
 * pages, blog posts, space description and attachments in runtime content objects. The factory
 * builds each instance, then autowires and initializes it. Content can only be created or
 * permissions checked after initialize() has created the permission helper and the link resolver.
 * Lookups by id, title, link and label narrow Confluence results to this space and pass what
 * remains to createPage or createBlogPost. Those methods give each wrapper this repository, the
 * shared permission helper and the transformer, and wire it through the bean factory.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.repository.confluence.permission.ConfluenceRepoPermissionHelper;
import com.k15t.scroll.repository.confluence.permission.PermissionHelper;
import com.k15t.scroll.repository.confluence.search.SearchUtil;
import com.k15t.scroll.repository.confluence.search.SiteSearchFactory;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.security.Principal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SimpleConfluenceRepository implements Repository, ReferenceResolver {

    /**
     * An optional leading tilde followed by one or more ASCII letters or digits, so 'DOC' and
     * '~abc' match while 'my-space' does not.
     */
    private static final Pattern SPACE_KEY_PATTERN = Pattern.compile("~?[A-Za-z0-9]+");

    private final Space space;

    /**
     * Both stay null until initialize() runs: permissionHelper is handed to every page and blog
     * post wrapper and used by hasPermission, and confluenceLinkResolver serves the two link
     * lookups.
     */
    private PermissionHelper permissionHelper;
    private ConfluenceLinkResolver confluenceLinkResolver;

    @Autowired
    private AttachmentManager attachmentManager;

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    @Autowired
    private LabelManager labelManager;

    @Autowired
    private PageManager pageManager;

    @Autowired
    private SearchManager searchManager;

    @Autowired
    private SpaceManager spaceManager;

    @Autowired
    private SimpleConfluenceContentTransformer contentTransformer;

    @Autowired
    private SiteSearchFactory siteSearchFactory;


    public SimpleConfluenceRepository(Space space) {
        this.space = space;
    }

    @PostConstruct
    public void initialize() {
        // The helper goes through wire() so its own @Autowired fields are filled, while the link
        // resolver is created as a complete bean by createBean.
        this.permissionHelper = this.wire(new ConfluenceRepoPermissionHelper());
        this.confluenceLinkResolver = this.autowireCapableBeanFactory
                .createBean(ConfluenceLinkResolver.class);
    }


    public Content getHomePage() {
        Page homePage = this.space.getHomePage();
        if (homePage != null) {
            return getContent(homePage.getIdAsString());
        } else {
            return null;
        }
    }


    @Override
    public Content getContent(String id) {
        // A null or non-numeric id becomes -1 instead of failing to parse, so a value like 'abc'
        // falls through to the page lookup with -1.
        long numericId = NumberUtils.toLong(id, -1);

        SpaceDescription spaceDescription = this.space.getDescription();
        // The description id is checked before the page lookup, so the id the CQL converter passes
        // for a space hit resolves to the description. The null check covers a space that has no
        // description.
        if (spaceDescription != null && numericId == spaceDescription.getId()) {
            // Wrap the space description
            return this.wire(new ConfluenceSpaceDescription(spaceDescription, this));
        } else {
            AbstractPage abstractPage = this.pageManager.getAbstractPage(numericId);
            // Deleted and draft content is hidden, as is content whose latest version belongs to
            // another space, so an id taken from a different space returns null here.
            if (abstractPage == null || abstractPage.isDeleted() || abstractPage.isDraft()
                    || !abstractPage.getLatestVersion().isInSpace(this.space)) {
                return null;
            }

            // Any other AbstractPage subtype yields null, because this repository only builds
            // wrappers for pages and blog posts.
            if (abstractPage instanceof Page) {
                return createPage((Page) abstractPage);
            } else if (abstractPage instanceof BlogPost) {
                return createBlogPost((BlogPost) abstractPage);
            } else {
                return null;
            }
        }
    }


    public Content getPage(String linkTitle) {
        Page page = this.pageManager.getPage(this.space.getKey(), linkTitle);
        return page != null ? createPage(page) : null;
    }


    public Content getBlogPost(String linkTitle, LocalDate postingDate) {
        // The posting date becomes noon UTC of that day, so shifting it by any offset under twelve
        // hours keeps the same calendar date.
        Calendar postingDateCal = GregorianCalendar.from(postingDate
                .atStartOfDay(ZoneOffset.UTC)
                .plusHours(12));
        BlogPost blogPost = this.pageManager.getBlogPost(this.space.getKey(), linkTitle, postingDateCal);
        return blogPost != null ? createBlogPost(blogPost) : null;
    }


    @Override
    public String getKey() {
        return this.space.getKey();
    }


    public String getName() {
        return this.space.getName();
    }


    public Map<String, Object> getProperties() {
        return Collections.emptyMap();
    }


    /**
     * Converts the runtime request into a Confluence ISearch, runs it and maps the hits back
     * through this repository. Argument errors and invalid searches are both rethrown as
     * SearchException, so callers only deal with one exception type.
     */
    public SearchResults search(SearchRequest searchRequest) throws SearchException {
        try {
            ISearch search = SearchUtil
                    .convertToConfluenceSearch(searchRequest, this.spaceManager, this.siteSearchFactory);
            com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults = this.searchManager
                    .search(search);
            return SearchUtil
                    .transformToRuntimeSearchResults(
                            autowireCapableBeanFactory,
                            searchRequest,
                            this,
                            confluenceSearchResults);
        } catch (IllegalArgumentException e) {
            throw new SearchException(e);
        } catch (InvalidSearchException e) {
            throw new SearchException(e);
        }
    }


    @Override
    public boolean hasPermission(Principal user, ContentPermission contentPermission) {
        return this.permissionHelper.hasPermission(this, user, contentPermission);
    }


    /**
     * Returns a wrapper only for a page or blog post whose space key equals this space. Unresolved
     * links, links into other spaces and other content types give null.
     */
    public Content getContentForLink(String link) {
        Content content = null;

        AbstractPage confluenceContent = this.confluenceLinkResolver.getAbstractPageForLink(link);
        if (confluenceContent != null && isInSpace(confluenceContent)) {
            if (confluenceContent instanceof Page) {
                content = createPage((Page) confluenceContent);
            } else if (confluenceContent instanceof BlogPost) {
                content = createBlogPost((BlogPost) confluenceContent);
            }
        }

        return content;
    }


    private boolean isInSpace(AbstractPage confluenceContent) {
        return this.space.getKey().equals(confluenceContent.getSpaceKey());
    }


    /**
     * An attachment without a space counts as outside this one, and the null check avoids calling
     * getKey() on null.
     */
    private boolean isInSpace(Attachment confluenceAttachment) {
        Space attachmentSpace = confluenceAttachment.getSpace();
        return attachmentSpace != null && this.space.getKey().equals(attachmentSpace.getKey());
    }


    public com.k15t.scroll.runtime.api.content.repository.Attachment getAttachmentForLink(String link) {
        ConfluenceAttachment attachment = null;

        Attachment confluenceAttachment = this.confluenceLinkResolver.getAttachmentForLink(link);
        if (confluenceAttachment != null && isInSpace(confluenceAttachment)) {
            // The attachment is bound to a wrapper of its container; a container that is neither a
            // page nor a blog post leaves the result null.
            ContentEntityObject content = confluenceAttachment.getContainer();
            if (content instanceof Page) {
                Content page = createPage((Page) content);
                attachment = new ConfluenceAttachment(confluenceAttachment, page, attachmentManager);
            } else if (content instanceof BlogPost) {
                Content blogPost = createBlogPost((BlogPost) content);
                attachment = new ConfluenceAttachment(confluenceAttachment, blogPost, attachmentManager);
            }
        }

        return attachment;
    }


    private ConfluenceBlogPost createBlogPost(BlogPost content) {
        return wire(new ConfluenceBlogPost(content, this, this, permissionHelper, contentTransformer));
    }


    private ConfluencePage createPage(Page content) {
        return wire(new ConfluencePage(content, this, this, permissionHelper, contentTransformer));
    }


    public Space getSpace() {
        return this.space;
    }


    /**
     * Autowires and then initializes obj as a bean named by its full class name plus its identity
     * hash code, so each wrapper gets its own name. It returns the same instance so calls can be
     * chained.
     */
    private <T> T wire(T obj) {
        this.autowireCapableBeanFactory.autowireBean(obj);
        this.autowireCapableBeanFactory
                .initializeBean(obj, obj.getClass().getName() + System.identityHashCode(obj));
        return obj;
    }


    static boolean isValidRepositoryKey(String repositoryKey) {
        return repositoryKey != null && SPACE_KEY_PATTERN.matcher(repositoryKey).matches();
    }


    /**
     * Returns labels found on content in this space, while getLabels below asks the label manager
     * for the team labels of the space.
     */
    public List<String> getAllContentLabels() {
        return getLabelNames(labelManager.getLabelsInSpace(this.space.getKey()));
    }

    public List<String> getLabels() {
        return getLabelNames(labelManager.getTeamLabelsForSpace(this.space.getKey()));
    }

    public List<Content> getContentByLabel(String labelName) {
        List<Content> contentList = new ArrayList<>();
        // Only the global namespace is looked up, so labels of the same name in other namespaces
        // are not matched.
        Label label = labelManager.getLabel(labelName, Namespace.GLOBAL);

        // Offset 0 with a limit of Integer.MAX_VALUE requests every labelled item in one call.
        PartialList<ContentEntityObject> confluenceContentList = labelManager
                .getContentInSpaceForLabel(0, Integer.MAX_VALUE, this.space.getKey(), label);

        for (ContentEntityObject item : confluenceContentList.getList()) {
            // Each item is resolved again through getContent, which drops drafts, deleted items,
            // items from other spaces and anything that is not a page, blog post or the space
            // description.
            Content content = this.getContent(item.getIdAsString());

            if (content != null) {
                contentList.add(content);
            }
        }

        return contentList;
    }

    private List<String> getLabelNames(List<Label> labels) {
        List<String> repoLabels = new ArrayList<>();

        // Null and empty input both give a new empty list; otherwise the names keep the order of
        // the labels.
        if (labels == null || labels.isEmpty()) {
            return repoLabels;
        }

        for(Label label : labels) {
            repoLabels.add(label.getName());
        }

        return repoLabels;
    }
}
