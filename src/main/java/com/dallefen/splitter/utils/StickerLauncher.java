/*
 * Opens the image editor on the given file, with stickers loaded from the "stickers" assets
 * folder.
 */
package com.dallefen.splitter.utils;

import android.app.Activity;

import com.droidninja.imageeditengine.ImageEditor;

public class StickerLauncher {
    public static void openStickers(Activity activity,String filePath){
        ImageEditor.Builder editEngine=new  ImageEditor.Builder(activity,filePath);
        editEngine.setStickerAssets("stickers");
        editEngine.open();
    }

}
