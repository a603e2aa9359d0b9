// Stand-in for Confluence's label manager, over the in-memory store.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.host.ContentStore;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LabelManager {

    private final ContentStore store;

    public LabelManager(ContentStore store) {
        this.store = store;
    }

    /**
     * The distinct labels of the space's content.
     */
    public List<Label> getLabelsInSpace(String spaceKey) {
        // Content whose labels carry no such name is ignored even if the label exists, and the
        // namespace argument plays no part here.
        return inSpace(spaceKey).flatMap(content -> content.getLabels().stream()).distinct().collect(Collectors.toList());
    }

    public List<Label> getTeamLabelsForSpace(String spaceKey) {
        return store.getTeamLabels(spaceKey);
    }

    /**
     * Null when no content carries a label of that name.
     */
    public Label getLabel(String name, Namespace namespace) {
        // The namespace argument is ignored in this stub, while Confluence looks the name up
        // within the given namespace.
        Label label = new Label(name);
        return store.all(ContentEntityObject.class).stream().anyMatch(content -> content.getLabels().contains(label))
                ? label : null;
    }

    public PartialList<ContentEntityObject> getContentInSpaceForLabel(int offset, int maxResults, String spaceKey, Label label) {
        return new PartialList<>(inSpace(spaceKey)
                .filter(content -> content.getLabels().contains(label))
                .skip(offset).limit(maxResults)
                .collect(Collectors.toList()));
    }

    private Stream<ContentEntityObject> inSpace(String spaceKey) {
        return store.all(SpaceContentEntityObject.class).stream()
                .filter(content -> Objects.equals(content.getSpaceKey(), spaceKey))
                .map(ContentEntityObject.class::cast);
    }
}
