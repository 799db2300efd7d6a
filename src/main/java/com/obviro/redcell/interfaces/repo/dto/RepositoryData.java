package com.obviro.redcell.interfaces.repo.dto;

import java.io.Serializable;

/**
 * A repository that archives are written to: its name, description and path, whether it is online,
 * and whether it is the fail-over repository used when the others are not reachable.
 */
public class RepositoryData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it reads 0 until set and can never be null.
     */
    private long id;
    private String name;
    private String description;
    /**
     * Text as given; nothing here checks that the path exists.
     */
    private String path;
    /**
     * Both flags start false: a new repository is offline and is not the fail-over one until they
     * are set.
     */
    private boolean online;
    private boolean failOver;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isFailOver() {
        return failOver;
    }

    public void setFailOver(boolean failOver) {
        this.failOver = failOver;
    }
}
