// Stand-in for Confluence's label: equal by name.
package com.atlassian.confluence.labels;

public class Label {

    private final String name;

    public Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Label && name.equals(((Label) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
