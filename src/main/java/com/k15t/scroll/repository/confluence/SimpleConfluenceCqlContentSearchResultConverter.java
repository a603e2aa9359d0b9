/*
 * Turns a raw CQL search hit into the runtime Content model by resolving it through a per-space
 * SimpleConfluenceRepository. A content hit is looked up by its serialised id in the repository of
 * its own space. A space hit is mapped to its space description, which the repository wraps as
 * content. Hits of any other entity type, and content hits without a space, yield null.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleConfluenceCqlContentSearchResultConverter implements CqlContentSearchResultConverter {

    @Autowired
    private SimpleConfluenceRepositoryFactory simpleConfluenceRepositoryFactory;

    @Autowired
    private SpaceManager spaceManager;


    /**
     * Asks the search to expand content.space, because convert reads getSpace() on content hits to
     * choose the repository, and a content hit without a space is converted to null.
     */
    public Set<String> requireExpansions() {
        return Collections.singleton("content.space");
    }


    public Content convert(SearchResult<?> rawSearchResult, CqlContentSearchRequest request) {
        final Object entity = rawSearchResult.getEntity();
        if (entity instanceof com.atlassian.confluence.api.model.content.Content) {
            final com.atlassian.confluence.api.model.content.Content contentEntity =
                    (com.atlassian.confluence.api.model.content.Content) entity;
            if (contentEntity.getSpace() != null) {
                final String spaceKey = contentEntity.getSpace().getKey();
                // A new repository is built for each hit, and the properties map is passed as
                // null.
                final Repository simpleRepo = this.simpleConfluenceRepositoryFactory
                        .createRepository(spaceKey, null);
                return simpleRepo.getContent(contentEntity.getId().serialise());
            }

        } else if (entity instanceof Space) {
            final Space spaceEntity = (Space) entity;
            final Repository simpleRepo = this.simpleConfluenceRepositoryFactory
                    .createRepository(spaceEntity.getKey(), null);

            // In order to be able to convert this result to a Content object, we need to get the space
            // description id (as this is then wrapped in a ConfluenceSpaceDescription object)
            final com.atlassian.confluence.spaces.Space space = this.spaceManager
                    .getSpace(spaceEntity.getKey());

            // The API Space only supplies the key, so the space manager loads the stored space to
            // reach the description id that getContent recognises. A key that no longer resolves
            // is raised as an error rather than returned as null.
            if (space == null) {
                throw new IllegalStateException("Could not load space for key: " + spaceEntity
                        .getKey());
            }

            return simpleRepo.getContent(space.getDescription().getIdAsString());
        }

        return null;
    }
}
