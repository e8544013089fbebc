/*
 * Launches the system camera or gallery for a picture and, once the activity result comes back,
 * turns the returned Uri into a file path, shrinks the image and uploads it for the current room.
 * openCamera stores the target file and Uri in static fields that uploadCaremaImage reads
 * afterwards, so the two must run in that order within the same process. Album picks with request
 * code 101 go through uploadImage, which posts the file to the file server and, on success,
 * broadcasts a chat image message. Other album picks and all camera shots are handed to
 * WhiteBoradConfig.uploadRoomFile.
 */
package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.daldatia.manage.RoomSession;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.utils.UploadFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUtils {

    /**
     * Request codes passed to startActivityForResult. The caller's result handler must pass the
     * matching code on, because uploadCaremaImage acts only on PHOTO_REQUEST_CAREMA.
     */
    public static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    public static final int ALBUM_IMAGE = 2;
    /**
     * Set by openCamera and read later by uploadCaremaImage as the fallback when the camera's
     * result Intent carries no Uri. Being static, a second openCamera call overwrites the first
     * call's values.
     */
    public static File tempFile;
    public static Uri imageUri;

    // 启动相机拍照
    public static void openCamera(Activity activity) {
        int currentapiVersion=android.os.Build.VERSION.SDK_INT;
        // 调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (PersonInfo_ImageUtils.hasSdcard()) {
            // Names the photo after the current time to the second, with the pattern
            // year-month-day_hour_minute_second plus .jpg, in the external storage root. Two shots
            // taken in the same second therefore get the same name.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    filename + ".jpg");
            // Below API 24 the camera gets a plain file Uri. From API 24 on, a content Uri is
            // obtained by inserting a MediaStore row whose DATA column points at tempFile, and
            // that Uri is what the camera writes to.
            if (currentapiVersion<24){
                imageUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }else{
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                // On API 24 and later, if write-storage permission is missing the method returns
                // before the camera starts, so nothing happens. The caller must obtain the
                // permission first.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    imageUri = activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    // 启动系统相册
    public static void openAlbum(Activity activity) {
        Intent albumintent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(albumintent, ALBUM_IMAGE);
    }

    public static void uploadCaremaImage(Uri uri,Activity activity, int requestCode, Intent data) {
        // Request code 0, and any code other than PHOTO_REQUEST_CAREMA, does nothing.
        if (requestCode == 0) {
            return;
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            Uri imageUris;
            // 相机未返回数据时使用拍照前生成的 Uri
            if (data != null && data.getData() != null) {
                imageUris = data.getData();
            } else {
                imageUris = imageUri;
            }
            // A null Uri, or one whose string form is empty, skips the upload without any message.
            if(imageUris != null && !TextUtils.isEmpty(imageUris.toString())){
                try {
                    // The Uri is normalised through getFileUri and resolved to a filesystem path.
                    // scaleAndSaveImage then gets 800 by 800 as its bounds, and the path it
                    // returns, not the original one, is the file that gets uploaded.
                    String filePath = PersonInfo_ImageUtils
                            .getRealFilePath(
                                    activity,
                                    PersonInfo_ImageUtils.getFileUri(imageUris,
                                            activity));
                    filePath = PersonInfo_ImageUtils.scaleAndSaveImage(filePath, 800,
                            800, activity);
                    //上传文件
                    String roomId = YSRoomInterface.getInstance().getRoomProperties().getString("serial");
                    // roomId comes from the room's "serial" property. org.json getString throws
                    // JSONException when that key is absent, which lands in the catch and skips
                    // this upload.
                    WhiteBoradConfig.getsInstance().uploadRoomFile(roomId, filePath, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 从相册选取图片上传
    public static void uploadAlbumImage(Activity activity, Intent data, int requestCode) {
        try {
            String filePath;
            // From KitKat on, gallery picks can come back as document-provider Uris, so path
            // resolution uses a separate helper for each API range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                filePath = PersonInfo_ImageUtils.getImageAfterKitKat(data, activity);
            } else {
                filePath = PersonInfo_ImageUtils.getImageBeforeKitKat(data, activity);
            }
            // An empty path means nothing resolvable was picked, so nothing is uploaded.
            if (!TextUtils.isEmpty(filePath)) {
                filePath = PersonInfo_ImageUtils.scaleAndSaveImage(filePath, 800,800, activity);
                //上传文件
                String roomId = YSRoomInterface.getInstance().getRoomProperties().getString("serial");
                // Request code 101 sends the image as a chat message through uploadImage. Any
                // other code uploads it as a room file with type 1, the same as the camera path.
                if(requestCode == 101){
                    uploadImage(filePath,roomId);
                }else{
                    WhiteBoradConfig.getsInstance().uploadRoomFile(roomId, filePath, 1);

                }
            }
        } catch (Exception e) {
            // Catches every exception, including JSON and path errors, so a failed pick only
            // prints a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Builds the upload endpoint from the file server host that WhiteBoradConfig returns. It
     * packages the file with the room id and the local user's peer id and nickname, then starts
     * the transfer. The listener registered below sends the chat message once the upload succeeds.
     */
    private static void uploadImage(String filePath, String roomId){
        String url = "http://"+WhiteBoradConfig.getsInstance().getFileServierUrl()+"/ClientAPI/uploaddocument";
        UploadFile uploadFile = new UploadFile();
        uploadFile.UploadOperation(url);
        uploadFile.packageFile(filePath, roomId, YSRoomInterface.getInstance().getMySelf().peerId,YSRoomInterface.getInstance().getMySelf().nickName,0);
        uploadFile.start();
        uploadFile.setOnUploadListener(new UploadFile.onUploadListener() {
            @Override
            public void onUploadSuccess(JSONObject retJson) {
                // The swfpath field of the server response becomes the body of the chat message.
                String filePath = retJson.optString("swfpath");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
                Calendar date = Calendar.getInstance();
                date.setTime(new Date(System.currentTimeMillis()));
                // Hour and minute are joined without zero padding, so 09:05 is sent as "9:5".
                String strDateTime = date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
                Map<String, Object> map = new HashMap<>();
                map.put("type", 0);
                map.put("time", strDateTime);
                map.put("msgtype", "onlyimg");
                // The message id joins the peer id with a timestamp. The SSSS pattern pads the
                // milliseconds to four digits, so 7 ms prints as 0007.
                map.put("id", "chat_" + YSRoomInterface.getInstance().getMySelf().peerId + "_" + simpleDateFormat.format(new Date()));
                // Null or empty target name and id become empty strings, so both keys are always
                // present in the map.
                if (TextUtils.isEmpty(RoomSession.touserName)) {
                    map.put("toUserNickname", "");
                } else {
                    map.put("toUserNickname", RoomSession.touserName);
                }
                if (TextUtils.isEmpty(RoomSession.mSelectedID)) {
                    map.put("toUserID", "");
                } else {
                    map.put("toUserID", RoomSession.mSelectedID);
                }
                // If building the sender object fails, the message is still sent, just without a
                // sender entry.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", YSRoomInterface.getInstance().getMySelf().peerId);
                    jsonObject.put("role", YSRoomInterface.getInstance().getMySelf().role);
                    jsonObject.put("nickname", YSRoomInterface.getInstance().getMySelf().nickName);
                    map.put("sender", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent to every peer through Msg_ToID_Type.__all. The target-user fields travel
                // inside the map as data.
                YSRoomInterface.getInstance().sendMessage(filePath, Msg_ToID_Type.__all.name(), map);
            }
        });
    }
}
