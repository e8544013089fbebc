package com.belbezo.manage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: observers register per id and a post reaches them at once, on the
 * posting thread. A post without arguments hands on an empty array.
 */
public class NotificationCenter {

    private static volatile NotificationCenter mInstance;

    private final Map<Integer, List<NotificationCenterDelegate>> observers = new ConcurrentHashMap<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        if (mInstance == null) {
            synchronized (NotificationCenter.class) {
                if (mInstance == null) {
                    mInstance = new NotificationCenter();
                }
            }
        }
        return mInstance;
    }

    /**
     * The next getInstance starts with no observers.
     */
    public void resetInstance() {
        mInstance = null;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Removes the observer from every id.
     */
    public void removeObserver(Object observer) {
        for (List<NotificationCenterDelegate> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        Object[] objects = args == null ? new Object[0] : args;
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, objects);
        }
    }
}
