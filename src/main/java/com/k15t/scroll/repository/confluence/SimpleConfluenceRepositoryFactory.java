/*
 * Creates a SimpleConfluenceRepository for a space key and reports which properties a key accepts.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class SimpleConfluenceRepositoryFactory implements RepositoryFactory {

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    @Autowired
    private SpaceManager spaceManager;


    /**
     * The properties map is not read, and an unknown space key raises RepositoryException instead
     * of returning null.
     */
    public Repository createRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
        Space space = this.spaceManager.getSpace(repositoryKey);
        if (space == null) {
            throw new RepositoryException("Space with key '" + repositoryKey + "' does not exist.");
        }

        SimpleConfluenceRepository repository = new SimpleConfluenceRepository(space);
        // Autowiring fills the repository's @Autowired managers, and initializeBean runs its
        // initialization callbacks under the simple class name. The repository's methods rely on
        // those fields, so both steps come before it is returned.
        this.autowireCapableBeanFactory.autowireBean(repository);
        this.autowireCapableBeanFactory.initializeBean(repository, repository.getClass().getSimpleName());
        return repository;
    }


    /**
     * A valid key has no configurable properties and gets an empty list, while a key that fails
     * the space key pattern, such as 'my-space', gets null.
     */
    public List<RepositoryProperty> getAvailableProperties(String repositoryKey) {
        return SimpleConfluenceRepository.isValidRepositoryKey(repositoryKey)
                ? Collections.emptyList()
                : null;
    }
}
