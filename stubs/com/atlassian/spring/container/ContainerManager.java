// Stand-in for Confluence's access to the named beans of the host's Spring context.
package com.atlassian.spring.container;

import org.springframework.context.ApplicationContext;

public class ContainerManager {

    private static ApplicationContext context;

    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static boolean isContainerSetup() {
        return context != null;
    }

    public static Object getComponent(String name) {
        return context.getBean(name);
    }

    public static <T> T getComponent(String name, Class<T> type) {
        return context.getBean(name, type);
    }
}
