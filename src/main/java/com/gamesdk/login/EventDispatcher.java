/*
 * Delivers each posted event on the main thread: post either delivers at once when already there
 * or queues the delivery on a main-looper Handler. register and unregister change a shared
 * subscriber list under the instance lock. deliver copies that list under the same lock and then
 * scans each subscriber's methods by reflection without holding it. As a result, a subscriber
 * added or removed during a delivery only affects later posts.
 */
package com.gamesdk.login;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers an event to the @Subscribe methods of the registered objects whose one parameter takes
 * the event, on the main thread.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // contains compares with equals, so registering the same object twice keeps one entry and
        // delivers each event to it once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            // The copy lets a subscriber method register or unregister without changing the list
            // being iterated.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists public methods only, inherited ones included, so a non-public
            // @Subscribe method is never called.
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && types.length == 1
                        && types[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException e) {
                        // The exception leaves deliver, so targets after this one do not receive
                        // the event.
                        throw new RuntimeException("deliver " + method.getName(), e);
                    }
                }
            }
        }
    }
}
