/* Stand-in for the host's plug-in system: reads the plug-in's descriptor, creates its components with Spring as the host does, exports its public components and hands out its modules. */
package standin;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

import net.java.ao.RawEntity;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

public class PluginContainer implements OsgiContainerManager {

    private final Element root;
    private final DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
    private final Map<String, List<Object>> exported = new LinkedHashMap<String, List<Object>>();
    private final HostActiveObjects activeObjects;

    /** Reads the descriptor from the class path and creates the plug-in's components over the host's services. */
    @SuppressWarnings("unchecked")
    public PluginContainer(File home, Map<String, Object> hostServices) {
        try {
            Document document = new SAXReader().read(getClass().getClassLoader().getResource("atlassian-plugin.xml"));
            root = document.getRootElement();
            beans.setAutowireCandidateResolver(new org.springframework.beans.factory.annotation.QualifierAnnotationAutowireCandidateResolver());
            for (Map.Entry<String, Object> service : hostServices.entrySet()) {
                beans.registerSingleton(service.getKey(), service.getValue());
            }
            for (Element resource : elements("resource")) {
                if ("i18n".equals(resource.attributeValue("type"))) {
                    for (HostI18n i18n : beans.getBeansOfType(HostI18n.class).values()) {
                        i18n.load(resource.attributeValue("location").replace('.', '/'));
                    }
                }
            }
            beans.registerSingleton("osgiContainerManager", this);
            ComponentAccessor.register(OsgiContainerManager.class, this);

            activeObjects = new HostActiveObjects(new File(home, "data/activeobjects"), getPluginKey());
            List<Class<? extends RawEntity<?>>> entities = new ArrayList<Class<? extends RawEntity<?>>>();
            for (Element entity : elements("ao", "entity")) {
                entities.add((Class<? extends RawEntity<?>>) Class.forName(entity.getTextTrim()));
            }
            activeObjects.migrate(entities.toArray(new Class[entities.size()]));
            beans.registerSingleton("activeObjects", activeObjects);

            for (Element importElement : elements("component-import")) {
                Class<?> type = Class.forName(importElement.attributeValue("interface"));
                if (beans.getBeanNamesForType(type).length == 0) {
                    throw new IllegalStateException("The host has no service " + type.getName());
                }
            }
            for (Element component : elements("component")) {
                RootBeanDefinition definition = new RootBeanDefinition(Class.forName(component.attributeValue("class")));
                definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
                beans.registerBeanDefinition(component.attributeValue("key"), definition);
            }
            beans.preInstantiateSingletons();
            for (Element component : elements("component")) {
                if (!"true".equals(component.attributeValue("public"))) {
                    continue;
                }
                Object instance = beans.getBean(component.attributeValue("key"));
                for (Element exportedInterface : (List<Element>) component.elements("interface")) {
                    Class<Object> type = (Class<Object>) Class.forName(exportedInterface.getTextTrim());
                    export(type.getName(), instance);
                    ComponentAccessor.register(type, instance);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("The plug-in cannot be started", e);
        }
    }

    /** Runs LifecycleAware.onStart of every component, as the host does once the plug-in is enabled. */
    public void start() {
        // Every LifecycleAware bean gets onStart here, with private components and host singletons
        // included, whereas the host's lifecycle manager reaches only components exported as
        // public services under LifecycleAware.
        for (LifecycleAware component : beans.getBeansOfType(LifecycleAware.class).values()) {
            component.onStart();
        }
    }

    public void stop() {
        beans.destroySingletons();
        activeObjects.close();
    }

    public String getPluginKey() {
        return root.attributeValue("key");
    }

    public <T> T getComponent(String key, Class<T> type) {
        return beans.getBean(key, type);
    }

    /** Creates a module class with its constructor's dependencies from the plug-in's components and the host's services. */
    @SuppressWarnings("unchecked")
    public <T> T createModule(String className) {
        try {
            return (T) beans.createBean(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The descriptor's elements with the given path below the root, e.g. ("rest") or ("ao", "entity"). */
    @SuppressWarnings("unchecked")
    public List<Element> elements(String... path) {
        List<Element> found = new ArrayList<Element>();
        found.add(root);
        for (String name : path) {
            List<Element> next = new ArrayList<Element>();
            for (Element element : found) {
                next.addAll(element.elements(name));
            }
            found = next;
        }
        return found;
    }

    /** The resource classes and providers of a rest module, created with their dependencies. */
    @SuppressWarnings("unchecked")
    public List<Object> createRestModule(Element rest) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        List<Object> resources = new ArrayList<Object>();
        for (Element restPackage : (List<Element>) rest.elements("package")) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(restPackage.getTextTrim())) {
                resources.add(createModule(candidate.getBeanClassName()));
            }
        }
        return resources;
    }

    private void export(String interfaceName, Object instance) {
        if (!exported.containsKey(interfaceName)) {
            exported.put(interfaceName, new ArrayList<Object>());
        }
        exported.get(interfaceName).add(instance);
    }

    @Override
    public ServiceTracker<?, ?> getServiceTracker(String interfaceClassName) {
        // The tracker sees only what this plug-in exported itself, never services of other bundles
        // or of the host.
        final List<Object> services = exported.containsKey(interfaceClassName) ? exported.get(interfaceClassName) : new ArrayList<Object>();
        // Every call on this context answers null, so no OSGi framework stands behind the tracker.
        BundleContext noFramework = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BundleContext.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        // The tracker is never opened and only getServices is overridden, so it reports this list,
        // which with no exports is an empty array where OSGi's ServiceTracker returns null.
        return new ServiceTracker<Object, Object>(noFramework, interfaceClassName, null) {
            @Override
            public Object[] getServices() {
                return services.toArray();
            }
        };
    }
}
