package com.daldatia.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finds the file behind a picked or taken photo and shrinks it before upload.
 */
public class PersonInfo_ImageUtils {

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A media-store picture id under any of its forms becomes the media store's own uri. */
    public static Uri getFileUri(Uri uri, Context context) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        }
        return uri;
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }

    public static String getImageAfterKitKat(Intent data, Context context) {
        return getRealFilePath(context, getFileUri(data.getData(), context));
    }

    public static String getImageBeforeKitKat(Intent data, Context context) {
        return getRealFilePath(context, data.getData());
    }

    /**
     * Writes the picture, shrunk by a power of two to fit width x height, as a JPEG in the cache and
     * returns that file's path. A picture that can't be read is returned as it was.
     */
    public static String scaleAndSaveImage(String path, int width, int height, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(context.getCacheDir(), "upload_" + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }
}
