/*
 * Dialog listing a contact's phone numbers, one tappable row each; tapping a row passes its text
 * to the listener and closes the dialog. The rows are built inside show from the RealmList given
 * to the constructor.
 */
package com.dallefen.splitter.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ContactNumber;

import io.realm.RealmList;

public class ChooseNumberDialogBuilder extends AlertDialog.Builder {
    Context context;
    AlertDialog dialog;
    OnNumberSelectedListener listener;
    RealmList<ContactNumber> numbers;

    public interface OnNumberSelectedListener{
        void onNumberSelected(String number);
    }

    public ChooseNumberDialogBuilder(Context context, RealmList<ContactNumber> numbers) {
        super(context);

        this.context = context;
        this.numbers = numbers;
    }

    public void setListener(OnNumberSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // An empty list gives a dialog with only the title.
        for(ContactNumber number : numbers){
            TextView textView = new TextView(context);
            textView.setText(number.getNumber());
            textView.setPadding(30,30,30,30);
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!= null)
                        listener.onNumberSelected(textView.getText().toString());
                    // dialog is set by super.show below; a row can only be tapped after that, so
                    // it is never null here.
                    dialog.dismiss();
                }
            });
        }

        setTitle(R.string.choose_number);
        setView(layout);
        dialog = super.show();
        return dialog;
    }
}
