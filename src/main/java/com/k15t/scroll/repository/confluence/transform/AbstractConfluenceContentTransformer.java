package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentEntityObject;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Renders the storage body through Confluence's renderer and, with a handler, rewrites the href and
 * src values that resolve to content or attachments.
 */
public abstract class AbstractConfluenceContentTransformer implements ConfluenceContentTransformer {

    /**
     * Group 1 is everything up to the opening quote, group 2 the value, group 3 the closing quote.
     */
    private static final Pattern LINK_ATTRIBUTE = Pattern.compile("(\\b(?:href|src)=\")([^\"]*)(\")");

    @Autowired
    private Renderer renderer;


    @Override
    public String transform(ContentEntityObject entity,
                            ContentMode mode,
                            ContentTransformationHandler handler,
                            ReferenceResolver referenceResolver,
                            Map<String, Object> context) {
        String html = this.renderer.render(entity);
        if (handler == null) {
            return html;
        }

        Matcher matcher = LINK_ATTRIBUTE.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String link = resolveLink(matcher.group(2), handler, referenceResolver);
            matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + link + matcher.group(3)));
        }
        matcher.appendTail(result);
        return result.toString();
    }


    /**
     * Content is tried before attachments. A value that resolves to neither is kept unchanged.
     */
    private String resolveLink(String value, ContentTransformationHandler handler, ReferenceResolver referenceResolver) {
        String link = StringEscapeUtils.unescapeHtml(value);
        Content content = referenceResolver.getContentForLink(link);
        if (content != null) {
            return handler.getLink(content);
        }
        Attachment attachment = referenceResolver.getAttachmentForLink(link);
        return attachment != null ? handler.getLink(attachment) : value;
    }
}
