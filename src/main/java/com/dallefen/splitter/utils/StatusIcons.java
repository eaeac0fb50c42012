/*
 * Static helpers for chat message display: mapping a message status to its tick icon and tint,
 * choosing the play, pause and mic icons, and testing a selection of messages before an action.
 * The allVoice, allSentStatus and allEditable checks share one pattern: they return false at the
 * first message that fails and also for an empty list.
 */
package com.dallefen.splitter.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.types.MessageTypes;

import java.util.Date;
import java.util.List;

public class StatusIcons {
    /*return the icon to be used depending on the status received*/
    public static int getStatusIcon(int status){
        // Statuses 0, 2 and 3 have their own icons; 1 and any other value fall back to the single
        // check.
        switch (status) {
            case 0:
                return R.drawable.ic_watch_later_green;
            case 2:
                return R.drawable.ic_done_all;
            case 3:
                return R.drawable.ic_check_read;
            default:
                return R.drawable.ic_check;
        }
    }

    public static int getPlayPauseIcon(boolean playing){
        if(playing)
            return R.drawable.ic_pause;
        else
            return R.drawable.ic_play_arrow;
    }

    /*returns the drawable for the message based on the message status*/
    public static Drawable getStatusDrawable(Context context,int status){
        Drawable drawable=context.getResources().getDrawable(getStatusIcon(status));
        // mutate gives this drawable its own state, so the tint does not reach other uses of the
        // same resource. Status 3 keeps its own colours.
        drawable.mutate();
        if(status!=3) {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.colorTextDesc));
        }
        return drawable;
    }

    /* Determines if an item is selectable and already part of a non-empty selection*/
    public  static boolean isSelectable(ChatMessage item, List<ChatMessage> selected){
        // True only for an own message that is already in a non-empty selection.
        return !selected.isEmpty() && item.isOwnMessage() && selected.contains(item);
    }

    public static boolean allExpired(List<ChatMessage> messages){
        // An empty list counts as expired. A message makes the result false if its sync state is
        // 0, it is audio, its type can't expire, or it is still within the time limit from now.
        // Each timestamp must parse as a long, or this throws.
        for (ChatMessage message : messages) {
            long messageTimestamp= Long.parseLong(message.getTimestamp());
            long systemTimestamp=new Date().getTime();
            if(message.getSyncState()==0 || MessageTypes.isAudio(message.getType()) || !MessageTypes.canExpire(message.getType()) || TimeFormatter.isWithinLimit(systemTimestamp,messageTimestamp))
                return  false;
        }
        return true;

    }
    public static int  getMicIcon(boolean read){
        return read ? R.drawable.ic_mic_read_with_stroke :R.drawable.ic_mic_sent_with_stroke;
    }

    public static boolean containsAudio(List<ChatMessage> messages){
        for (ChatMessage message : messages) {
            if(MessageTypes.isAudio(message.getType()))
                return true;
        }
        return false;
    }

    public static boolean allVoice(List<ChatMessage> messages){
        boolean found=false;
        for (ChatMessage message : messages) {
            if (MessageTypes.isVoice(message.getType())) {
                found=true;
            }
            else
                return false;
        }
        return found;
    }

    public static boolean allSentStatus(List<ChatMessage> messages){
        boolean found=false;
        for (ChatMessage message : messages) {
            // Status values 2 and 0 both count as sent here.
            if(message.getStatus() == 2 || message.getStatus()==0) {
                found = true;
            }
            else
                return false;
        }
        return found;
    }

    public static boolean allEditable(List<ChatMessage> messages){
        boolean found=false;
        for (ChatMessage message : messages) {
            if(message.isOwnMessage() && message.isEditable()) {
                found = true;
            }
            else
                return false;
        }
        return found;
    }

    public static boolean allSentWithoutAudio(List<ChatMessage> messages){
        // An empty list gives false, because allSentStatus does.
        return allSentStatus(messages) && !containsAudio(messages);
    }

    /**
     * This is true only for exactly one message that passes both allVoice and allSentStatus.
     */
    public static boolean isSingleAudioSent(List<ChatMessage> messages){
        return messages.size()==1 && allVoice(messages) && allSentStatus(messages);
    }

    public static  boolean hasNonText(List<ChatMessage> messages){
        for (ChatMessage message : messages) {
            if(!MessageTypes.isText(message.getType()))
                return true;
        }
        return false;
    }
}
