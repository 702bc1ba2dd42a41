/* Stand-in for the host's event publisher: hands each published event to the registered listeners' @EventListener methods that take it. */
package standin;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A failing listener stops publishing and reaches the caller here; the host's publisher logs the
 * error and goes on.
 */
public class HostEvents implements EventPublisher {

    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    @Override
    public void register(Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Listener failed on " + event, e);
                    }
                }
            }
        }
    }
}
