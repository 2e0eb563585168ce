package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus in the greenrobot EventBus 2 style. A registered object receives an event in each of
 * its public one-argument methods whose name selects the thread and whose parameter type is the
 * event's class or one of its supertypes:
 * onEvent (posting thread), onEventMainThread (main looper), onEventBackgroundThread (a background
 * thread; the posting thread if that is not the main one) and onEventAsync (always a pool thread).
 * Methods taking plain Object are skipped: they are the generic entry points of EventSubscriber,
 * which forward to a typed overload.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final int POSTING = 0, MAIN = 1, BACKGROUND = 2, ASYNC = 3;

    private static volatile EventDispatcher instance;

    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByType = new HashMap<>();
    private final Map<Object, List<Subscription>> subscriptionsBySubscriber = new IdentityHashMap<>();
    private final Map<Class<?>, List<HandlerMethod>> methodCache = new HashMap<>();
    private final Map<Class<?>, List<Class<?>>> eventTypesCache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new NamedFactory("EventBus-Background"));
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(new NamedFactory("EventBus-Async"));

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Registering an object that is already registered does nothing.
     */
    public void register(Object subscriber) {
        List<HandlerMethod> methods = findHandlerMethods(subscriber.getClass());
        synchronized (this) {
            if (subscriptionsBySubscriber.containsKey(subscriber)) {
                return;
            }
            List<Subscription> own = new ArrayList<>();
            for (HandlerMethod method : methods) {
                Subscription subscription = new Subscription(subscriber, method);
                CopyOnWriteArrayList<Subscription> list = subscriptionsByType.get(method.eventType);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    subscriptionsByType.put(method.eventType, list);
                }
                list.add(subscription);
                own.add(subscription);
            }
            subscriptionsBySubscriber.put(subscriber, own);
        }
    }

    /**
     * After this returns, the object receives nothing more, also not the deliveries already queued
     * for another thread.
     */
    public synchronized void unregister(Object subscriber) {
        List<Subscription> own = subscriptionsBySubscriber.remove(subscriber);
        if (own == null) {
            return;
        }
        for (Subscription subscription : own) {
            subscription.active = false;
            CopyOnWriteArrayList<Subscription> list = subscriptionsByType.get(subscription.method.eventType);
            if (list != null) {
                list.remove(subscription);
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscriptionsBySubscriber.containsKey(subscriber);
    }

    public void post(Object event) {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (Class<?> type : eventTypesOf(event.getClass())) {
            CopyOnWriteArrayList<Subscription> list;
            synchronized (this) {
                list = subscriptionsByType.get(type);
            }
            if (list == null) {
                continue;
            }
            for (Subscription subscription : list) {
                deliver(subscription, event, mainThread);
            }
        }
    }

    private void deliver(final Subscription subscription, final Object event, boolean mainThread) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                invoke(subscription, event);
            }
        };
        switch (subscription.method.threadMode) {
            case MAIN:
                if (mainThread) {
                    task.run();
                } else {
                    mainHandler.post(task);
                }
                break;
            case BACKGROUND:
                if (mainThread) {
                    backgroundExecutor.execute(task);
                } else {
                    task.run();
                }
                break;
            case ASYNC:
                asyncExecutor.execute(task);
                break;
            default:
                task.run();
                break;
        }
    }

    private void invoke(Subscription subscription, Object event) {
        if (!subscription.active) {
            return;
        }
        try {
            subscription.method.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch event " + event.getClass() + " to " + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<HandlerMethod> findHandlerMethods(Class<?> clazz) {
        synchronized (methodCache) {
            List<HandlerMethod> cached = methodCache.get(clazz);
            if (cached != null) {
                return cached;
            }
        }
        List<HandlerMethod> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Walks from the class up, so an override counts once, as declared by the subclass.
        for (Class<?> c = clazz; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                int mode = threadModeOf(method.getName());
                int modifiers = method.getModifiers();
                if (mode < 0 || (modifiers & Modifier.PUBLIC) == 0 || (modifiers & Modifier.STATIC) != 0
                        || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || params[0] == Object.class) {
                    continue;
                }
                if (seen.add(method.getName() + ">" + params[0].getName())) {
                    method.setAccessible(true);
                    found.add(new HandlerMethod(method, mode, params[0]));
                }
            }
        }
        synchronized (methodCache) {
            methodCache.put(clazz, found);
        }
        return found;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static int threadModeOf(String name) {
        if ("onEvent".equals(name)) {
            return POSTING;
        } else if ("onEventMainThread".equals(name)) {
            return MAIN;
        } else if ("onEventBackgroundThread".equals(name)) {
            return BACKGROUND;
        } else if ("onEventAsync".equals(name)) {
            return ASYNC;
        }
        return -1;
    }

    /**
     * The class itself, its superclasses and all their interfaces.
     */
    private List<Class<?>> eventTypesOf(Class<?> eventClass) {
        synchronized (eventTypesCache) {
            List<Class<?>> types = eventTypesCache.get(eventClass);
            if (types == null) {
                LinkedHashSet<Class<?>> set = new LinkedHashSet<>();
                for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
                    set.add(c);
                    addInterfaces(set, c.getInterfaces());
                }
                types = new ArrayList<>(set);
                eventTypesCache.put(eventClass, types);
            }
            return types;
        }
    }

    private static void addInterfaces(Set<Class<?>> set, Class<?>[] interfaces) {
        for (Class<?> i : interfaces) {
            if (set.add(i)) {
                addInterfaces(set, i.getInterfaces());
            }
        }
    }

    private static final class HandlerMethod {
        final Method method;
        final int threadMode;
        final Class<?> eventType;

        HandlerMethod(Method method, int threadMode, Class<?> eventType) {
            this.method = method;
            this.threadMode = threadMode;
            this.eventType = eventType;
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final HandlerMethod method;
        volatile boolean active = true;

        Subscription(Object subscriber, HandlerMethod method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }

    private static final class NamedFactory implements java.util.concurrent.ThreadFactory {
        private final String name;

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        }
    }
}
