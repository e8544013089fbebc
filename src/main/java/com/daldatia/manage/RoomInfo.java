package com.daldatia.manage;

import com.quavero.room.YSRoomInterface;

import org.json.JSONObject;

/**
 * The joined room's information: its type (3 class, 4 live, 6 meeting; set by the room-type check and again from the
 * room's properties on joining) and its number.
 */
public class RoomInfo {
    private static RoomInfo mInstance;

    private int roomType = -1;
    private String serial = "";

    public static synchronized RoomInfo getInstance() {
        if (mInstance == null) {
            mInstance = new RoomInfo();
        }
        return mInstance;
    }

    public void resetInstance() {
        mInstance = null;
    }

    /** Takes the room's values from the properties the SDK got on joining. */
    public void setRoomInformation() {
        JSONObject properties = YSRoomInterface.getInstance().getRoomProperties();
        if (properties != null) {
            serial = properties.optString("serial", serial);
            roomType = properties.optInt("roomtype", roomType);
        }
    }

    /** Forgets the room once it is left. */
    public void cancellRoomInformation() {
        roomType = -1;
        serial = "";
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getSerial() {
        return serial;
    }

    /** The most users on stage at once (the room's "maxvideo"). */
    public int getMaxVideo() {
        JSONObject properties = YSRoomInterface.getInstance().getRoomProperties();
        return properties == null ? 0 : properties.optInt("maxvideo");
    }

    /** The company the room belongs to, for the web API. */
    public String getCompanyid() {
        JSONObject properties = YSRoomInterface.getInstance().getRoomProperties();
        return properties == null ? "" : properties.optString("companyid");
    }

    /** Width part of the video tiles' aspect ratio (4:3). */
    public int getWid_ratio() {
        return 4;
    }

    /** Height part of the video tiles' aspect ratio (4:3). */
    public int getHid_ratio() {
        return 3;
    }

    /** The room's name (its "roomname"). */
    public String getRoomName() {
        JSONObject properties = YSRoomInterface.getInstance().getRoomProperties();
        return properties == null ? "" : properties.optString("roomname");
    }
}
