package com.obviro.transport.layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutSection implements ILayoutSection {

    private static final long serialVersionUID = 1L;

    private String title;
    private List<String> attributes = new ArrayList<String>();
    private List<ILayoutContainer> containers = new ArrayList<ILayoutContainer>();

    public LayoutSection() {
    }

    /**
     * Copies the given attributes, so later changes to the caller's list don't reach the section;
     * null leaves the list empty.
     */
    public LayoutSection(String title, List<String> attributes) {
        this.title = title;
        if (attributes != null) {
            this.attributes.addAll(attributes);
        }
    }

    @Override
    public Type getType() {
        return Type.SECTION;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ILayoutContainer> T getAsType() {
        // Unchecked cast: asking for ILayoutTabSet compiles but throws a ClassCastException where
        // the result is used.
        return (T) this;
    }

    @Override
    public List<String> getAttributes() {
        return attributes;
    }

    @Override
    public List<ILayoutContainer> getContainers() {
        return containers;
    }

    @Override
    public boolean isAttributeContainer() {
        // A section holding only nested containers answers false.
        return !attributes.isEmpty();
    }
}
