/*
 * Holds one photo list in a single, eagerly created shared instance; setMusicInfoList stores the
 * list that getPhotoInfoList returns to every caller.
 */
package com.torsavia.selectphoto.beans;

import java.util.ArrayList;

public class PhotoListHolder {

    private ArrayList<MediaPhoto> photoInfoList;

    private static final PhotoListHolder holder = new PhotoListHolder();

    public ArrayList<MediaPhoto> getPhotoInfoList() {
        return photoInfoList;
    }

    public void setMusicInfoList(ArrayList<MediaPhoto> photoInfoList) {
        this.photoInfoList = photoInfoList;
    }

    public static PhotoListHolder getInstance() {
        return holder;
    }
}
