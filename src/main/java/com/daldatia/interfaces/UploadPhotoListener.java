package com.daldatia.interfaces;

/**
 * Photo picks of the upload menus: the code says where the picture goes (101 the chat, 102 the
 * documents).
 */
public interface UploadPhotoListener {
    void cameraClickListener(int type);

    void photoClickListener(int type);
}
