package com.dallefen.splitter.utils;

import android.app.Activity;

import com.droidninja.imageeditengine.e_2;

public class StickerLauncher {
    /**
     * filePath is passed unchanged to the engine together with "stickers".
     */
    public static void openStickers(Activity activity,String filePath){
        e_2 editEngine=new  e_2(activity,filePath);
        editEngine.a("stickers");
        editEngine.a();
    }

}
