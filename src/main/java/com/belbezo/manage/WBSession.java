/*
 * Relays room SDK events from YSNotificationCenter to the app's NotificationCenter, holding them
 * back until the page and the document are ready. addobservers registers the shared instance for
 * fourteen event ids, and didReceivedNotification hands each one to a single background thread
 * that calls the matching handler. Each handler either reposts the event at once or stores it as a
 * RoomCacheMessage in one of three buffers, all guarded by the WBSession.class lock.
 * onCheckedFileRoom, onRoomConnected() and onPageFinished set the readiness flags and post drain
 * runnables to mHandler, which repost buffered events in arrival order. onRelease clears this
 * state and unregisters the instance.
 */
package com.belbezo.manage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavero.room.RoomUser;
import com.quavero.room.YSNotificationCenter;
import com.belbezo.bean.RoomCacheMessage;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.tools.Packager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the SDK delegate so that YSNotificationCenter can call didReceivedNotification. State
 * is split between static volatile flags, which can be read without an instance, and per-instance
 * buffers and flags.
 */
public class WBSession implements YSNotificationCenter.NotificationCenterDelegate {
    /**
     * Keys posted on NotificationCenter. They are also the RoomCacheMessage keys, so a buffered
     * event is later reposted under the same key it would have had if delivered directly.
     */
    public static final int onCheckRoom = 101;
    public static final int onFileList = 102;
    public static final int onRemoteMsg = 103;
    public static final int onRoomConnected = 104;
    public static final int onUserJoined = 105;
    public static final int onUserLeft = 106;
    public static final int onUserChanged = 107;
    public static final int onRoomLeaved = 108;
    public static final int onConnectionLost = 109;
    public static final int onRoomConnectFaild = 110;
    public static final int participantEvicted = 111;
    public static final int participantPublished = 115;
    public static final int onWhiteBoardParam = 117;
    public static final int onRemoteDelMsg = 118;
    private static WBSession mInstance;
    /**
     * Set by a remote "ClassBegin" message and cleared by its delete or by onRelease. It changes
     * before the message is gated, so readers see it even while delivery is held back.
     */
    public static volatile boolean isClassBegin;
    /**
     * Gate for most deliveries: until it is true, events go to buffers. Set by onCheckedFileRoom
     * and onPageFinished, and cleared by onRelease.
     */
    public static volatile boolean isPageFinish;
    /**
     * Follows "BigRoom" add and delete messages the same way isClassBegin follows "ClassBegin".
     */
    public static volatile boolean isBigRoom;

    /**
     * Set only by onRoomConnected(). On top of isPageFinish, remote messages and the
     * room-connected event also wait for this flag.
     */
    public static volatile boolean isdocumentFinish;
    /**
     * Rendezvous flags for the file list and the config. Whichever of onFileList and
     * onGetConfigReady runs second starts the preload download and resets both flags.
     */
    private   boolean isFileListLoadSuccess = false;
    private   boolean isGetConfigLoadSuccess = false;


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object. The drain runnables run on that thread, not on mEventThread.
     */
    private Handler mHandler = new Handler();
    /**
     * Each drain runnable is created once on first use and then reused, which lets onRelease
     * remove pending posts by reference.
     */
    private Runnable mRoomConnecRunnable;
    private Runnable mCheckRoomAndfileListRunnable;
    private Runnable mMessageRunnable;
    /**
     * Holds check-room and file-list events until onCheckedFileRoom drains them.
     */
    private List<RoomCacheMessage> checkRoomAndfileListBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    /**
     * Holds user, room and remote-message events, plus room-connected events that arrive after the
     * document finished but before the page did.
     */
    private List<RoomCacheMessage> messageBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    /**
     * Holds room-connected events that arrive before the document finished; RoomConnectedRunnable
     * drains it.
     */
    private List<RoomCacheMessage> roomConnectBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    private Context mContext;
    /**
     * SDK events are handled one at a time, in the order they arrive, on one background thread
     * that ends when it has been idle for a second.
     */
    private ExecutorService mEventThread = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Lazily creates the shared instance under a lock, so concurrent first calls get the same
     * object.
     */
    public static WBSession getInstance() {
        synchronized ("") {
            if (mInstance == null)
                mInstance = new WBSession();
            return mInstance;
        }
    }

    public WBSession() {
    }

    /**
     * Drops only the static reference and does not touch the old object's buffers, handler or
     * observer registration. The next getInstance builds a fresh object.
     */
    public void resetInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void onCheckRoom(JSONObject msgObject) {
        // Stores the room info first, so WhiteRoomInfo is current even when the notification
        // itself is buffered.
        WhiteRoomInfo.getInstance().setWhiteRoomInfo(msgObject);
        if (isPageFinish) {
            // onPageFinished only posts a drain, which runs later on mHandler. The event posted on
            // the next line can therefore reach observers before older buffered ones.
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onCheckRoom, msgObject);
        } else {
            addCheckFileBuffer(onCheckRoom,
                    msgObject);
        }
    }

    /**
     * Appends under the class lock, which the drain runnables also hold while iterating, so a
     * drain never sees the list change in the middle of a pass.
     */
    private void addCheckFileBuffer(int key, Object... objects) {
        synchronized (WBSession.class) {
            if (checkRoomAndfileListBuffer != null) {
                RoomCacheMessage message = new RoomCacheMessage();
                message.setKey(key);
                message.setObjects(objects);
                checkRoomAndfileListBuffer.add(message);
            }
        }
        // The page may have finished, and this buffer been drained, since the caller checked.
        if (isPageFinish) {
            onCheckedFileRoom();
        }
    }

    /**
     * Marks the page finished and posts a drain of checkRoomAndfileListBuffer. Each post runs one
     * full pass, so extra calls only repost whatever was buffered since the last pass.
     */
    public void onCheckedFileRoom() {
        isPageFinish = true;
        if (mCheckRoomAndfileListRunnable == null) {
            mCheckRoomAndfileListRunnable = new CheckRoomAndfileListRunnable();
        }
        if (mHandler != null) {
            mHandler.post(mCheckRoomAndfileListRunnable);
        }


    }

    public void onFileList(Object msgObject) {
        // Registers the courseware before deciding how the file list is delivered.
        Packager.AddCourseware(msgObject);
         // addFileList runs here only when the default document has no preload zip or
         // RoomControler.isChairmanConfigure() is false. Otherwise it is not called from this
         // method.
         if (TextUtils.isEmpty(WhiteBoradManager.getInstance().getDefaultFileDoc().getPreloadingzip())|| !RoomControler.isChairmanConfigure())
         addFileList();//如果未开启预加载 则立即返回加载文档
         isFileListLoadSuccess = true;
       if (isGetConfigLoadSuccess){   //开启预加载走下面
           isGetConfigLoadSuccess = false;
           isFileListLoadSuccess = false;
           // Needs mContext, which only addobservers sets; the application context is passed on to
           // the download.
           ProLoadingDoc.getInstance().startDownload(mContext.getApplicationContext());
        }
    }

    /**
     * Example with preload on: the file list arrives first, its flag becomes true and nothing
     * starts. When id 1022 arrives, this method sees that flag, resets both flags and starts the
     * download, once per pair.
     */
    private void onGetConfigReady() {
        isGetConfigLoadSuccess = true;
        if (isFileListLoadSuccess){
            isFileListLoadSuccess = false;
            isGetConfigLoadSuccess = false;
            ProLoadingDoc.getInstance().startDownload(mContext.getApplicationContext());
        }

    }

    /**
     * The file-list event carries no payload, so observers get only the key.
     */
    public void addFileList() {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onFileList);
        } else {
            addCheckFileBuffer(onFileList);
        }
    }

    public void onRemoteMsg(String sender, String elemType,
                            long createTime, Object elemPayload, boolean elemPayloadJSON, String elemExt,
                            String msgID, String groupID, JSONObject userInfo) {
        // The class and room flags change before gating, so they are current even when the message
        // is deferred.
        if (elemType.equals("ClassBegin")) {
            isClassBegin = true;
        } else if (elemType.equals("BigRoom")) {
            isBigRoom = true;
        }
        // Remote messages need both the page and the document to be finished; otherwise they wait
        // in messageBuffer.
        if (isPageFinish && isdocumentFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onRemoteMsg, sender, elemType, createTime, elemPayload,
                    elemPayloadJSON, elemExt, msgID, groupID, userInfo);
        } else {
            addMessageToBuffer(onRemoteMsg, sender, elemType, createTime,
                    elemPayload, elemPayloadJSON, elemExt, msgID, groupID,
                    userInfo);
        }
    }

    public void onRemoteDelMsg(String sender, String elemType,
                               long createTime, Object elemPayload, boolean elemPayloadJSON, String elemExt,
                               String msgID, String groupID, JSONObject userInfo) {
        // Mirrors onRemoteMsg but clears the flags, so deleting a "ClassBegin" message ends the
        // class state.
        if (elemType.equals("ClassBegin")) {
            isClassBegin = false;
        } else if (elemType.equals("BigRoom")) {
            isBigRoom = false;
        }
        if (isPageFinish && isdocumentFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onRemoteDelMsg, sender, elemType, createTime, elemPayload,
                    elemPayloadJSON, elemExt, msgID, groupID, userInfo);
        } else {
            addMessageToBuffer(onRemoteDelMsg, sender, elemType, createTime,
                    elemPayload, elemPayloadJSON, elemExt, msgID, groupID,
                    userInfo);
        }
    }

    //房间连接成功
    public void onRoomConnected(JSONArray memberlist, List<RoomUser> userList, JSONObject roomProperties) {
        // There are three outcomes. With both flags set the event is posted now. With the document
        // unfinished it goes to roomConnectBuffer. With only the page unfinished it goes to
        // messageBuffer, which MessageRunnable delivers because the document is already finished.
        if (isPageFinish && isdocumentFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(onRoomConnected, memberlist, userList, roomProperties);
        } else {
            if (!isdocumentFinish) {
                addConnectBuffer(onRoomConnected, memberlist, userList, roomProperties);
            } else
                addMessageToBuffer(onRoomConnected, memberlist, userList, roomProperties);
        }
    }

    /**
     * Same as addCheckFileBuffer but for roomConnectBuffer, and it does not trigger a drain
     * itself; onRoomConnected() does that.
     */
    private void addConnectBuffer(int key, Object... objects) {
        synchronized (WBSession.class) {
            if (roomConnectBuffer != null) {
                RoomCacheMessage message = new RoomCacheMessage();
                message.setKey(key);
                message.setObjects(objects);
                roomConnectBuffer.add(message);
            }
        }
    }

    /**
     * This overload takes no arguments: it marks the document finished and posts the drain of
     * roomConnectBuffer. Whenever the document is finished, onPageFinished calls it again, posting
     * another pass each time.
     */
    public void onRoomConnected() {
        isdocumentFinish = true;
        if (mRoomConnecRunnable == null) {
            mRoomConnecRunnable = new RoomConnectedRunnable();
        }
        if (mHandler != null) {
            mHandler.post(mRoomConnecRunnable);
        }
    }

    //有用户上线
    public void onUserJoined(RoomUser user, boolean isInList, JSONObject inlistPublished) {
        // User events wait only for the page, not for the document.
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onUserJoined, user, isInList, inlistPublished);
        } else {
            addMessageToBuffer(onUserJoined, user, isInList, inlistPublished);
        }
    }

    //离开房间
    public void onUserLeft(RoomUser user, String reason) {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onUserLeft, user, reason);
        } else {
            addMessageToBuffer(onUserLeft, user, reason);
        }
    }

    //用户信息改变
    public void onUserChanged(RoomUser user, Map<String, Object> changeProperty, String cause, JSONObject causeObj) {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onUserChanged, user, changeProperty, cause, causeObj);
        } else {
            addMessageToBuffer(onUserChanged, user, changeProperty, cause, causeObj);
        }

    }

    //自己离开房间时候
    public void onRoomLeaved() {
        // Room-leave, connection-lost, connect-failed and evicted events follow the same page-only
        // gate as user events.
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onRoomLeaved);
        } else {
            addMessageToBuffer(onRoomLeaved);
        }

    }

    public void onConnectionLost() {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onConnectionLost);
        } else {
            addMessageToBuffer(onConnectionLost);
        }

    }

    public void onRoomConnectFaild() {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    onRoomConnectFaild);
        } else {
            addMessageToBuffer(onRoomConnectFaild);
        }

    }

    public void participantEvicted(JSONObject cause) {
        if (isPageFinish) {
            onPageFinished();
            NotificationCenter.getInstance().postNotificationName(
                    participantEvicted, cause);
        } else {
            addMessageToBuffer(participantEvicted, cause);
        }

    }

    public void participantPublished(RoomUser user, JSONObject inlist) {
        if (isPageFinish) {
            onPageFinished();
            // Observers receive only inlist under this key; user is not part of the payload.
            NotificationCenter.getInstance().postNotificationName(
                    participantPublished, inlist);
        } else {
           addMessageToBuffer(participantPublished, inlist);
        }

    }

    /**
     * Stores the server addresses in WhiteRoomInfo and the host and port in WhiteBoradManager. The
     * notification is then posted at once without checking isPageFinish, so this event is never
     * buffered.
     */
    public void onWhiteBoardUrl(ArrayList<String> docServerAddrBackupList, String docServerAddr, String docServerAddrBackup, String host, int port) {
        WhiteRoomInfo.getInstance().setDocServerAddrBackupList(docServerAddrBackupList);
        WhiteRoomInfo.getInstance().setDocServerAddr(docServerAddr);
        WhiteRoomInfo.getInstance().setDocServerAddrBackup(docServerAddrBackup);
        WhiteRoomInfo.getInstance().setHost(host);
        WhiteRoomInfo.getInstance().setPort(port);
        WhiteBoradManager.getInstance().setFileServierUrl(host);
        WhiteBoradManager.getInstance().setFileServierPort(port);
        NotificationCenter.getInstance().postNotificationName(
                onWhiteBoardParam, docServerAddrBackupList, docServerAddr, docServerAddrBackup, host, port);

    }

    /**
     * Unlike addCheckFileBuffer, this does not recheck isPageFinish after adding. An event added
     * here is delivered only by a MessageRunnable pass that runs after the add.
     */
    private void addMessageToBuffer(int key, Object... objects) {
        synchronized (WBSession.class) {
            if (messageBuffer != null) {
                RoomCacheMessage message = new RoomCacheMessage();
                message.setKey(key);
                message.setObjects(objects);
                messageBuffer.add(message);
            }
        }
    }

    /**
     * Once the document is finished, calls onRoomConnected() first so the connect drain is posted
     * before the message drain. Handler posts run in order, so events buffered while the document
     * was unfinished reach observers before the general message buffer. Until then the message
     * drain leaves remote messages in the buffer.
     */
    public void onPageFinished() {

        if (isdocumentFinish) {
            onRoomConnected();
        }
        isPageFinish = true;
        if (mMessageRunnable == null) {
            mMessageRunnable = new MessageRunnable();
        }
        if (mHandler != null) {
            mHandler.post(mMessageRunnable);
        }
    }

    /**
     * Resets the static flags and empties all three buffers. It cancels pending drains and sets
     * mHandler to null, so later calls on this instance post no drains, then unregisters from
     * YSNotificationCenter and clears WhiteBoradManager.
     */
    public void onRelease() {
        isPageFinish = false;
        isBigRoom = false;
        isdocumentFinish = false;
        checkRoomAndfileListBuffer.clear();
        roomConnectBuffer.clear();
        messageBuffer.clear();
        isClassBegin = false;
        isFileListLoadSuccess = false;
        isGetConfigLoadSuccess = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheckRoomAndfileListRunnable);
            mHandler.removeCallbacks(mMessageRunnable);
            mHandler.removeCallbacks(mRoomConnecRunnable);
            mHandler = null;
        }
        YSNotificationCenter.getInstance().removeObserver(
                WBSession.this);
        WhiteBoradManager.getInstance().clear();
    }

    /**
     * Must run before onFileList or onGetConfigReady can start a download, because both read
     * mContext. Each of the fourteen registered ids has a matching case in
     * didReceivedNotification.
     */
    public void addobservers(Context context) {
        WhiteBoradManager.getInstance().setContext(context);
        this.mContext = context;
        YSNotificationCenter.getInstance().addObserver(this, 1002);
        YSNotificationCenter.getInstance().addObserver(this, 1003);
        YSNotificationCenter.getInstance().addObserver(this, 1004);
        YSNotificationCenter.getInstance().addObserver(this, 1005);
        YSNotificationCenter.getInstance().addObserver(this, 1006);
        YSNotificationCenter.getInstance().addObserver(this, 1007);
        YSNotificationCenter.getInstance().addObserver(this, 1008);
        YSNotificationCenter.getInstance().addObserver(this, 1009);
        YSNotificationCenter.getInstance().addObserver(this, 1011);
        YSNotificationCenter.getInstance().addObserver(this, 1012);
        YSNotificationCenter.getInstance().addObserver(this, 1016);
        YSNotificationCenter.getInstance().addObserver(this, 1017);
        YSNotificationCenter.getInstance().addObserver(this, 1022);
        YSNotificationCenter.getInstance().addObserver(this, 1024);
    }

    /**
     * Reposts every buffered check-room and file-list event in arrival order while holding the
     * class lock, removing each one after it is posted.
     */
    private class CheckRoomAndfileListRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (WBSession.class) {
                Iterator<RoomCacheMessage> iterator = checkRoomAndfileListBuffer
                        .iterator();
                while (iterator.hasNext()) {
                    RoomCacheMessage message = iterator.next();
                    NotificationCenter.getInstance().postNotificationName(
                            message.getKey(), message.getObjects());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drains messageBuffer in arrival order under the class lock.
     */
    private class MessageRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (WBSession.class) {
                Iterator<RoomCacheMessage> iterator = messageBuffer.iterator();
                while (iterator.hasNext()) {
                    RoomCacheMessage message = iterator.next();
                    // While the document is unfinished, remote add and delete messages are skipped
                    // and stay buffered, while all others are posted and removed. Example: a
                    // buffer of [user joined, remote msg, user left] posts joined and left now and
                    // keeps the remote msg for a pass after onRoomConnected().
                    if (!isdocumentFinish && (message.getKey() == onRemoteMsg || message.getKey() == onRemoteDelMsg)) {
                        continue;
                    }
                    NotificationCenter.getInstance().postNotificationName(
                            message.getKey(), message.getObjects());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reposts, in arrival order, every room-connected event held while the document was
     * unfinished.
     */
    private class RoomConnectedRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (WBSession.class) {
                Iterator<RoomCacheMessage> iterator = roomConnectBuffer.iterator();
                while (iterator.hasNext()) {
                    RoomCacheMessage message = iterator.next();
                    NotificationCenter.getInstance().postNotificationName(
                            message.getKey(), message.getObjects());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns without queuing when the payload array is null. Otherwise it queues the dispatch and
     * returns at once, so every handler, and every buffering decision, runs on mEventThread in
     * arrival order.
     */
    @Override
    public void didReceivedNotification(final int id, final Object... objects) {
        if (null == objects)
            return;
        mEventThread.execute(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 1002: {
                        onCheckRoom((JSONObject) objects[0]);
                        break;
                    }
                    case 1003: {
                        onFileList(objects[0]);
                        break;
                    }
                    case 1022:{
                        onGetConfigReady();
                        break;
                    }
                    case 1017: {
                        // The casts assume a fixed positional payload. objects[4] is unboxed to
                        // int, so a null or a non-Integer there throws on the event thread.
                        onWhiteBoardUrl((ArrayList<String>) objects[0], (String) objects[1], (String) objects[2], (String) objects[3], (int) objects[4]);
                        break;
                    }
                    case 1004: {
                        // Element 0 chooses add or delete; elements 1 to 9 are the message fields,
                        // in the order both handlers take them.
                        boolean isAdd = (boolean) objects[0];
                        if (isAdd) {//add
                            onRemoteMsg((String) objects[1],
                                    (String) objects[2],
                                    (long) objects[3],
                                    objects[4], (boolean) objects[5],
                                    (String) objects[6], (String) objects[7],
                                    (String) objects[8], (JSONObject) objects[9]);
                        } else {//delete
                            onRemoteDelMsg((String) objects[1],
                                    (String) objects[2],
                                    (long) objects[3],
                                    objects[4], (boolean) objects[5],
                                    (String) objects[6], (String) objects[7],
                                    (String) objects[8], (JSONObject) objects[9]);
                        }
                        break;
                    }
                    case 1005: {
                        // The unchecked casts here and below trust the SDK's payload types; a
                        // mismatch throws ClassCastException inside the queued task.
                        onRoomConnected((JSONArray) objects[0],
                                (List<RoomUser>) objects[1],
                                (JSONObject) objects[2]);
                        break;
                    }
                    case 1011: {
                        onRoomConnectFaild();
                        break;
                    }
                    case 1012: {
                        participantEvicted((JSONObject) objects[0]);
                        break;
                    }
                    case 1016: {
                        participantPublished((RoomUser) objects[0],
                                (JSONObject) objects[1]);
                        break;
                    }
                    case 1006: {
                        onUserJoined((RoomUser) objects[0],
                                (boolean) objects[1], (JSONObject) objects[2]);
                        break;
                    }
                    case 1007: {
                        onUserLeft((RoomUser) objects[0],
                                (String) objects[1]);
                        break;
                    }
                    case 1008: {
                        onUserChanged((RoomUser) objects[0],
                                (Map<String, Object>) objects[1],
                                (String) objects[2],
                                (JSONObject) objects[3]);
                        break;
                    }
                    case 1009: {
                        onRoomLeaved();
                        break;
                    }
                    case 1024: {
                        onConnectionLost();
                        break;
                    }
                    // Ids without a case are ignored; addobservers registers only ids that have
                    // one.
                    default:
                        break;
                }
            }
        });

    }


}
