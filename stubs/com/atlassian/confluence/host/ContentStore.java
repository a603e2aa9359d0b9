// Stand-in for Confluence's database: the one in-memory store behind all stand-in managers.
package com.atlassian.confluence.host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ContentStore {

    private long nextId = 1;
    private final Map<String, Space> spaces = new LinkedHashMap<>();
    private final Map<Long, ContentEntityObject> content = new LinkedHashMap<>();
    private final Map<Long, byte[]> attachmentData = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<List<Object>> grants = new HashSet<>();
    private final Map<String, List<Label>> teamLabels = new HashMap<>();
    private final Map<List<Object>, String> properties = new HashMap<>();

    /**
     * Adds the space together with its description.
     */
    public Space addSpace(String key, String name, String description) {
        Space space = new Space(key, name);
        space.setDescription(add(new SpaceDescription(space, description)));
        spaces.put(key, space);
        return space;
    }

    /**
     * Drops only the space entry, so its content, grants and properties stay in the store, whereas
     * removing a space in Confluence also removes its content.
     */
    public void removeSpace(String key) {
        spaces.remove(key);
    }

    /**
     * Gives the entity the next free id.
     */
    public <T extends ContentEntityObject> T add(T entity) {
        entity.setId(nextId++);
        content.put(entity.getId(), entity);
        return entity;
    }

    public Attachment addAttachment(ContentEntityObject container, String fileName, String mediaType, byte[] data) {
        Attachment attachment = add(new Attachment(container, fileName, mediaType));
        attachmentData.put(attachment.getId(), data);
        return attachment;
    }

    public User addUser(String name) {
        return users.computeIfAbsent(name, DefaultUser::new);
    }

    /**
     * Grants are exact matches on user name, permission and target, with no groups, anonymous
     * access or inheritance as in Confluence.
     */
    public void grant(User user, Permission permission, Object target) {
        grants.add(Arrays.asList(user.getName(), permission, target));
    }

    public void addTeamLabel(String spaceKey, String labelName) {
        teamLabels.computeIfAbsent(spaceKey, key -> new ArrayList<>()).add(new Label(labelName));
    }

    public void setProperty(ContentEntityObject entity, String key, String value, boolean text) {
        properties.put(Arrays.asList(entity.getId(), key, text), value);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }

    public ContentEntityObject get(long id) {
        return content.get(id);
    }

    /**
     * Every stored entity of the type, in the order added.
     */
    public <T> List<T> all(Class<T> type) {
        return content.values().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    public byte[] getData(Attachment attachment) {
        return attachmentData.get(attachment.getId());
    }

    public User getUser(String name) {
        return users.get(name);
    }

    public Collection<User> getUsers() {
        return users.values();
    }

    public boolean isGranted(User user, Permission permission, Object target) {
        return grants.contains(Arrays.asList(user.getName(), permission, target));
    }

    public List<Label> getTeamLabels(String spaceKey) {
        return teamLabels.getOrDefault(spaceKey, new ArrayList<>());
    }

    public String getProperty(ContentEntityObject entity, String key, boolean text) {
        return properties.get(Arrays.asList(entity.getId(), key, text));
    }
}
