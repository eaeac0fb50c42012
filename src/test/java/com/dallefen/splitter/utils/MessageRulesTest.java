/*
 * Checks the text, icon and selection helpers on messages built by the local msg helpers. Each
 * case asserts the result expected for a message type, a stat, a status or a time. The helpers fix
 * every other constructor argument, so a case varies only those four values.
 */
package com.dallefen.splitter.utils;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.realms.ChatMessage;

import org.junit.Test;

import java.util.Collections;

import static com.dallefen.splitter.utils.StatusIcons.allVoice;
import static com.dallefen.splitter.utils.StatusIcons.allEditable;
import static com.dallefen.splitter.utils.StatusIcons.allExpired;
import static com.dallefen.splitter.utils.StatusIcons.allSentStatus;
import static com.dallefen.splitter.utils.StatusIcons.allSentWithoutAudio;
import static com.dallefen.splitter.utils.StatusIcons.containsAudio;
import static com.dallefen.splitter.utils.StatusIcons.getStatusIcon;
import static com.dallefen.splitter.utils.StatusIcons.hasNonText;
import static com.dallefen.splitter.utils.StatusIcons.isSelectable;
import static com.dallefen.splitter.utils.StatusIcons.isSingleAudioSent;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageRulesTest extends AppTest {

    /**
     * The id is m followed by the type, so two messages of one type share an id. Stat and status
     * are set through setters after construction, and the time goes in as the decimal text of the
     * long.
     */
    private static ChatMessage msg(int type, int stat, int status, long time) {
        ChatMessage m = new ChatMessage("m" + type, "c", "me", "c", type, "body", String.valueOf(time));
        m.setMessageStat(stat);
        m.setStatus(status);
        return m;
    }

    /**
     * Defaults are stat 1, status 0 and time 0. In selectionRules, time 0 lets a message count as
     * expired and the current time does not.
     */
    private static ChatMessage msg(int type) {
        return msg(type, 1, 0, 0);
    }

    @Test // each media type, sent and received, has its icon and label; others show their content
    public void messageTextForEachType() {
        // Each row holds two type codes that share the icon and label at the same index. For
        // example, 9 and 14 both expect ic_msg_audio and Audio.
        int[][] types = {{2, 4}, {5, 10}, {9, 14}, {11, 12}, {13, 15}, {16, 17}, {18, 19}};
        int[] icons = {R.drawable.ic_msg_photo, R.drawable.ic_msg_video, R.drawable.ic_msg_audio, R.drawable.ic_msg_voice,
                R.drawable.ic_msg_file, R.drawable.ic_msg_contact, R.drawable.ic_msg_location};
        String[] labels = {"Photo", "Video", "Audio", "Voice message", "File", "Contact", "Location"};
        for (int i = 0; i < types.length; i++) {
            for (int type : types[i]) {
                assertEquals(icons[i], MessageText.getMessageTypeDrawable(type));
                assertEquals(labels[i], MessageText.getMessageText(msg(type)).toString());
            }
        }
        // Codes with no media icon, including an unknown one such as 9999, expect -1 and the
        // message body as text.
        for (int type : new int[]{1, 3, 30, 31, 9999}) {
            assertEquals(-1, MessageText.getMessageTypeDrawable(type));
            assertEquals("body", MessageText.getMessageText(msg(type)).toString());
        }
        // Type 12 sits in the voice row. Once a duration is set, the label expects it after a
        // space.
        ChatMessage voice = msg(12);
        voice.setMediaDuration("00:12");
        assertEquals("Voice message 00:12", MessageText.getMessageText(voice).toString());
    }

    @Test // icons of message stats 0 pending, 1 sent, 2 received, 3 read
    public void statusIconForEachStat() {
        assertEquals(R.drawable.ic_watch_later_green, getStatusIcon(0));
        assertEquals(R.drawable.ic_check, getStatusIcon(1));
        assertEquals(R.drawable.ic_done_all, getStatusIcon(2));
        assertEquals(R.drawable.ic_check_read, getStatusIcon(3));
    }

    @Test // the selection rules over a set of messages
    public void selectionRules() {
        // voice is type 11 with status 2. The same type with status 1 fails isSingleAudioSent
        // further down.
        ChatMessage text = msg(1), got = msg(3), image = msg(2), voice = msg(11, 1, 2, 0), audio = msg(14);
        assertTrue(allVoice(asList(voice)));
        // An empty list is not all voice, whereas allExpired holds for an empty list.
        assertFalse(allVoice(asList(voice, audio)) || allVoice(Collections.emptyList()));
        assertTrue(containsAudio(asList(text, audio)) && !containsAudio(asList(text, image)));
        assertTrue(isSingleAudioSent(asList(voice)));
        assertFalse(isSingleAudioSent(asList(msg(11, 1, 1, 0))));
        // One message with status 3 makes allSentStatus false, even next to a plain text message.
        assertTrue(allSentStatus(asList(text, voice)) && !allSentStatus(asList(text, msg(2, 1, 3, 0))));
        assertTrue(allSentWithoutAudio(asList(text)) && !allSentWithoutAudio(asList(text, voice)));
        assertTrue(allEditable(asList(text)));
        // got has type 3, so a list holding it is not all editable, and neither is a photo alone.
        assertFalse(allEditable(asList(text, got)) || allEditable(asList(image)));
        assertTrue(!hasNonText(asList(text, got)) && hasNonText(asList(text, image)));
        assertTrue(isSelectable(text, asList(text)));
        // An empty selection rejects even text, and type 3 is not selectable even when it is the
        // whole selection.
        assertFalse(isSelectable(text, Collections.emptyList()) || isSelectable(got, asList(got)));
        long now = System.currentTimeMillis();
        assertTrue(allExpired(asList(text, image)) && allExpired(Collections.emptyList()));
        assertFalse(allExpired(asList(text, msg(1, 1, 0, now))));
        // Stat 0 keeps a message at time 0 from counting as expired.
        assertFalse(allExpired(asList(msg(1, 0, 0, 0))));
        // These types do not count as expired even at time 0, the time that makes text and photos
        // expire.
        for (int type : new int[]{11, 14, 30, 9999}) assertFalse(allExpired(asList(msg(type))));
    }
}
