package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.core.ContentEntityObject;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

/**
 * Turns the stored body of a page or blog post into the HTML handed to the runtime.
 */
public interface ConfluenceContentTransformer {

    /**
     * Without a handler the rendered view is returned as is. With one, the links that the
     * resolver knows are replaced by the handler's links.
     */
    String transform(ContentEntityObject entity,
                     ContentMode mode,
                     ContentTransformationHandler handler,
                     ReferenceResolver referenceResolver,
                     Map<String, Object> context);
}
