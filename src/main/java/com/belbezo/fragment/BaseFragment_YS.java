/*
 * Gives each class screen fragment a view built from its layout id, plus room-event hooks it can
 * override. Observation runs from attach to detach: onAttach subscribes to six WBSession events
 * and onDetach unregisters the fragment. didReceivedNotification unpacks each event's arguments by
 * position and calls the matching hook on the UI thread.
 */
package com.belbezo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.WBSession;
import com.quavero.room.RoomUser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the class screens' fragments: inflates setLayoutResourceID() into rootView and calls
 * init. While attached it observes the room events WBSession passes on and hands them to the
 * hooks below, on the UI thread.
 */
public abstract class BaseFragment_YS extends Fragment implements NotificationCenter.NotificationCenterDelegate {

    protected View rootView;

    public abstract int setLayoutResourceID();

    public abstract void init(View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because subscribing happens at attach, before onCreateView, a hook can run while
        // rootView is still null.
        NotificationCenter.getInstance().addObserver(this, WBSession.onFileList);
        NotificationCenter.getInstance().addObserver(this, WBSession.onRemoteMsg);
        NotificationCenter.getInstance().addObserver(this, WBSession.onRoomConnected);
        NotificationCenter.getInstance().addObserver(this, WBSession.onUserChanged);
        NotificationCenter.getInstance().addObserver(this, WBSession.onRoomLeaved);
        NotificationCenter.getInstance().addObserver(this, WBSession.onRemoteDelMsg);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(setLayoutResourceID(), container, false);
        // init runs before the view is returned, so subclasses can look up child views from
        // rootView there.
        init(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        Activity activity = getActivity();
        // No activity means the fragment is not attached, so the event is dropped rather than
        // queued.
        if (activity == null) {
            return;
        }
        // Notifications may be posted from another thread, but the hooks always run on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case WBSession.onFileList:
                        onFileList();
                        break;
                    case WBSession.onRemoteMsg:
                        // Arguments are cast by position, so the poster must send these nine in
                        // this order. args[2] must arrive boxed as a Long, since an Integer there
                        // throws ClassCastException.
                        onRemoteMsg((String) args[0], (String) args[1], (long) args[2], args[3], (boolean) args[4],
                                (String) args[5], (String) args[6], (String) args[7], (JSONObject) args[8]);
                        break;
                    case WBSession.onRoomConnected:
                        onRoomConnected((JSONArray) args[0], (List) args[1], (JSONObject) args[2]);
                        break;
                    case WBSession.onUserChanged:
                        // An unchecked cast: the map's key and value types are not checked at run
                        // time.
                        onUserChanged((RoomUser) args[0], (Map<String, Object>) args[1], (String) args[2], (JSONObject) args[3]);
                        break;
                    case WBSession.onRoomLeaved:
                        onRoomLeaved();
                        break;
                    case WBSession.onRemoteDelMsg:
                        onRemoteDelMsg((String) args[0], (String) args[1], (long) args[2], args[3], (boolean) args[4],
                                (String) args[5], (String) args[6], (String) args[7], (JSONObject) args[8]);
                        break;
                    // Events this class never subscribed to are ignored.
                    default:
                        break;
                }
            }
        });
    }

    /** The room's document list is known (WhiteBoradManager holds it). */
    public void onFileList() {
    }

    /**
     * The default hooks do nothing, so a subclass overrides only the events it needs.
     */
    public void onRoomConnected(JSONArray userList, List streamList, JSONObject properties) {
    }

    public void onUserChanged(RoomUser user, Map<String, Object> properties, String fromID, JSONObject inDoc) {
    }

    public void onRoomLeaved() {
    }

    public void onRemoteMsg(String id, String name, long ts, Object data, boolean inList,
                            String fromID, String ts_UTC, String elapsed_time, JSONObject playload) {
    }

    /**
     * Takes the same nine arguments, in the same order and with the same casts, as onRemoteMsg.
     */
    public void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList,
                               String fromID, String ts_UTC, String elapsed_time, JSONObject playload) {
    }
}
