/*
 * Builds a status record for text, image or video. Each gets a fresh push key under the status
 * node for its type (3, 1 and 2 here), the signed-in uid and the current time, and is saved in the
 * local repository before being returned. Nothing is written to the remote database here;
 * StatusUploader does that.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;

import java.util.Date;

public class StatusFactory {
    public static Status createTextStatus(TextStatus statusDto){
        String key=FirebaseRefs.getStatusRef(3).push().getKey();
        Status status=new Status(key,FirebaseHelper.getCurrentUid(),new Date().getTime(),statusDto,3);
        // The text payload carries the same key as its record.
        statusDto.setStatusId(key);
        DataRepository.getInstance().save(status);
        return status;
    }
    public static  Status createImageStatus(String path){
        String key=FirebaseRefs.getStatusRef(1).push().getKey();
        String content = Base64Utils.encodeImage(path, false);
        Status status=new Status(key,FirebaseHelper.getCurrentUid(),new Date().getTime(),content,null,path,1);
        DataRepository.getInstance().save(status);
        return status;
    }
    public static   Status createVideoStatus(String path){
        String key=FirebaseRefs.getStatusRef(2).push().getKey();
        String firstFrame = Base64Utils.encodeVideoThumbnail(path);
        // Duration is read from the local file, using the app context.
        long duration = DurationFormatter.getDuration(MyApp.getAppContext(), path);
        Status status=new Status(key,FirebaseHelper.getCurrentUid(),new Date().getTime(),firstFrame,null,path,2,duration);
        DataRepository.getInstance().save(status);
        return status;
    }
}
