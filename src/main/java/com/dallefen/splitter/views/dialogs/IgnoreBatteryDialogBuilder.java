/*
 * Dialog whose message names the app, with OK and Cancel buttons and a don't-show-again checkbox.
 * Only Cancel reports the checkbox state; OK notifies the listener without it, and both buttons
 * also close the dialog.
 */
package com.dallefen.splitter.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dallefen.friends.R;

public class IgnoreBatteryDialogBuilder extends AlertDialog.Builder {

    private IgnoreBatteryListener listener;

    Context context;

    public IgnoreBatteryDialogBuilder(Context context) {
        super(context);

        this.context = context;
    }

    public void setListener(IgnoreBatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_ignore_battery, null);

        TextView tvMessage = layout.findViewById(R.id.tv_message);
        AppCompatCheckBox chbDontShow = layout.findViewById(R.id.chb_dont_show);

        setView(layout);

        // app_name is substituted into the ignore_battery_dialog_message resource through
        // getString's format arguments.
        tvMessage.setText(String.format(context.getString(R.string.ignore_battery_dialog_message, context.getString(R.string.app_name))));

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(listener != null)
                    listener.onCancel(chbDontShow.isChecked());
            }
        });
        // A null listener leaves both buttons as plain close actions.
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(listener != null)
                    listener.onOk();
            }
        });

        return  super.show();
    }

    public interface IgnoreBatteryListener {
        void onOk();
        void onCancel(boolean dontShowAgain);
    }
}
