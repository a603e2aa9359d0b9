// Stand-in for Confluence's content entity: an in-memory record of one piece of content.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ContentEntityObject {

    private long id;
    private String title;
    private String bodyAsString;
    /**
     * Both dates start as the same Date taken when the object is made; Confluence leaves them
     * unset until the content is saved.
     */
    private Date creationDate = new Date();
    private Date lastModificationDate = creationDate;
    private User creator;
    private User lastModifier;
    private int version = 1;
    private String versionComment;
    private ContentEntityObject latestVersion;
    private final List<Label> labels = new ArrayList<>();
    private boolean deleted;
    private boolean draft;

    public abstract String getUrlPath();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return Long.toString(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(User lastModifier) {
        this.lastModifier = lastModifier;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    /**
     * This object itself unless it is an older version of another one.
     */
    public ContentEntityObject getLatestVersion() {
        return latestVersion != null ? latestVersion : this;
    }

    public void setLatestVersion(ContentEntityObject latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isLatestVersion() {
        return getLatestVersion() == this;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", title='" + title + "'}";
    }
}
