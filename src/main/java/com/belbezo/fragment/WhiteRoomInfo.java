package com.belbezo.fragment;

import com.belbezo.manage.WhiteBoradManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The servers the whiteboard talks to: the web server (host, port) and the document servers, as
 * the room SDK reports them on joining.
 */
public class WhiteRoomInfo {

    private static volatile WhiteRoomInfo mInstance;
    private String host;
    private int port = 80;
    private String docServerAddr;
    private String docServerAddrBackup;
    private ArrayList<String> docServerAddrBackupList = new ArrayList<>();

    public static WhiteRoomInfo getInstance() {
        if (mInstance == null) {
            synchronized (WhiteRoomInfo.class) {
                if (mInstance == null) {
                    mInstance = new WhiteRoomInfo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Takes the room's serial (room.serial) and the joined user's id (thirdid) from the checked
     * room, for the whiteboard's reports to the web server.
     */
    public void setWhiteRoomInfo(JSONObject checkRoomResult) {
        JSONObject room = checkRoomResult.optJSONObject("room");
        WhiteBoradManager.getInstance().setSerial(room == null ? "" : room.optString("serial"));
        WhiteBoradManager.getInstance().setPeerId(checkRoomResult.optString("thirdid"));
    }

    /**
     * The scheme of the web and document servers, the one every /ClientAPI call uses.
     */
    public String getProtocol() {
        return "http://";
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDocServerAddr() {
        return docServerAddr;
    }

    public void setDocServerAddr(String docServerAddr) {
        this.docServerAddr = docServerAddr;
    }

    public String getDocServerAddrBackup() {
        return docServerAddrBackup;
    }

    public void setDocServerAddrBackup(String docServerAddrBackup) {
        this.docServerAddrBackup = docServerAddrBackup;
    }

    public ArrayList<String> getDocServerAddrBackupList() {
        return docServerAddrBackupList;
    }

    public void setDocServerAddrBackupList(ArrayList<String> docServerAddrBackupList) {
        this.docServerAddrBackupList = docServerAddrBackupList;
    }
}
