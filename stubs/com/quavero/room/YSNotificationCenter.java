// Stand-in for the room SDK (not available here): the SDK's own notification bus, which the
// whiteboard session listens to. Posts reach each observer of the id at once, on the posting thread.
package com.quavero.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YSNotificationCenter {
    private static YSNotificationCenter instance;
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static synchronized YSNotificationCenter getInstance() {
        if (instance == null) {
            instance = new YSNotificationCenter();
        }
        return instance;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer) {
        for (List<NotificationCenterDelegate> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> list;
        synchronized (this) {
            list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<NotificationCenterDelegate>();
        }
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, args);
        }
    }
}
