// Stand-in for Confluence's lazy reference to a named host bean.
package com.atlassian.spring.container;

public class LazyComponentReference<T> {

    private final String name;
    private T component;

    public LazyComponentReference(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (component == null) {
            component = (T) ContainerManager.getComponent(name);
        }
        return component;
    }
}
