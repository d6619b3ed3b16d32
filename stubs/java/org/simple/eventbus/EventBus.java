/*
 * Stand-in for the event bus library's EventBus; the library is served by no registry here.
 * Only the members the app calls.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers posted events on the main thread to the registered objects' Subcriber methods whose
 * one parameter takes the event. Receivers are looked up when the event is delivered.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Finds the Subcriber methods of the object's class and its superclasses.
     */
    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subcriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized void clear() {
        subscribers.clear();
    }

    /**
     * Always hands delivery to the main looper, whatever thread posts. In the library, the
     * Subcriber annotation can also name a tag or another thread mode, which this stub cannot
     * express.
     */
    public void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private void deliver(Object event) {
        Map<Object, List<Method>> receivers;
        synchronized (this) {
            receivers = new LinkedHashMap<Object, List<Method>>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> entry : receivers.entrySet()) {
            for (Method method : entry.getValue()) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
