// Stand-in for the content runtime's repository manager: hands out repositories made by the plugin's RepositoryFactory.
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class RepositoryManager {

    @Autowired
    private RepositoryFactory repositoryFactory;

    public Repository getRepository(String key, Map<String, Object> properties) {
        return repositoryFactory.createRepository(key, properties);
    }
}
