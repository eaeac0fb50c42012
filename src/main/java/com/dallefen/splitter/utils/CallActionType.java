package com.dallefen.splitter.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallefen.friends.R;

/**
 * The actions of a call notification (the "call-action-type" extra), and the intents that invite a
 * friend or reach the app's makers (strings contact_email, contact_website, contact_twitter).
 */
public class CallActionType {

    public static final int OPEN = 1;
    public static final int ANSWER = 2;
    public static final int END = 3;

    /** shares an invitation to the app as text */
    public static Intent createInviteIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_message,
                context.getString(R.string.app_name), context.getString(R.string.contact_website)));
        return intent;
    }

    public static Intent getEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return intent;
    }

    public static Intent getWebsiteIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.getAppContext().getString(R.string.contact_website)));
    }

    public static Intent getTwitterIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.getAppContext().getString(R.string.contact_twitter)));
    }
}
