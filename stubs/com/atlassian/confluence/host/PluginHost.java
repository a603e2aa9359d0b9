// Stand-in for the Confluence host: one Spring context with the stand-in services, into which the plugin's own Spring XML is loaded.
package com.atlassian.confluence.host;

import com.atlassian.bonnie.BonnieConstants;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.summary.HitHighlighterFactory;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.spring.container.ContainerManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class PluginHost {

    private static final List<Class<?>> SERVICES = List.of(PageManager.class, SpaceManager.class,
            AttachmentManager.class, LabelManager.class, PermissionManager.class, UserAccessor.class,
            AnyTypeDao.class, ContentPropertyManager.class, SearchManager.class, ApplicationProperties.class,
            Renderer.class, HitHighlighterFactory.class, SiteSearchPermissionsQueryFactory.class,
            RepositoryManager.class);

    /**
     * Starts the plugin over the store and points ContainerManager at the new context.
     */
    public static ConfigurableApplicationContext start(ContentStore store) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(ContentStore.class, () -> store);
        context.registerBean("queryAnalyzer", Analyzer.class, () -> new StandardAnalyzer(BonnieConstants.LUCENE_VERSION));
        for (Class<?> service : SERVICES) {
            context.registerBean(StringUtils.uncapitalize(service.getSimpleName()), service);
        }
        // Unlike Confluence, which gives each plugin its own OSGi-backed context and imports host
        // services into it, this loads the plugin's Spring XML into the same context as the host
        // services listed above, which are registered under their uncapitalized simple class
        // names.
        new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:META-INF/spring/plugin-context.xml");
        context.refresh();
        ContainerManager.setContext(context);
        return context;
    }
}
