/*
 * Registers the inherited Confluence content transformation behaviour as a Spring component,
 * adding and changing nothing.
 */
package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.repository.confluence.transform.AbstractConfluenceContentTransformer;

import org.springframework.stereotype.Component;

@Component
public class SimpleConfluenceContentTransformer extends AbstractConfluenceContentTransformer {

}
