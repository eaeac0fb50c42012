/*
 * Collects a group name: show inflates the dialog_group_title layout, prefills initialTitle,
 * applies the optional hint and title, and hands the text to OnTitleEnteredListener when OK is
 * pressed. A text watcher keeps a character counter and the OK button's state in step with each
 * edit. setListener, setCustomTitle and setHint take effect only if called before show.
 */
package com.dallefen.splitter.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallefen.friends.R;

/**
 * Dialog for entering a group name. OK stays disabled until the field is edited to text that is
 * not blank, and the result is trimmed.
 */
public class GroupTitleDialogBuilder extends AlertDialog.Builder {

    private EditText titleInput;
    private TextView lengthCounter;
    private AlertDialog dialog;
    private Context context;
    private String initialTitle;
    private OnTitleEnteredListener listener;
    private String customTitle;
    private String hint;

    public GroupTitleDialogBuilder(Context context, String initialTitle) {
        super(context);
        this.context = context;
        this.initialTitle = initialTitle;
    }

    private void showError(String error){
        titleInput.setError(error);
    }

    public void setListener(OnTitleEnteredListener listener) {
        this.listener = listener;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public AlertDialog show() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_group_title, null);

        titleInput = layout.findViewById(R.id.et_group_title);
        lengthCounter = layout.findViewById(R.id.tv_et_length);

        // The text is set before the watcher is added, so prefilling neither runs the watcher nor
        // enables OK; even a valid initial title needs one edit.
        titleInput.setText(initialTitle);

        if(hint != null)
            titleInput.setHint(hint);

        setView(layout);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows 25 minus the current length, for example 21 for "Trip";
                // nothing here sets it before the first edit.
                lengthCounter.setText(String.valueOf(25 - s.toString().length()));

                // Empty text, or only spaces (the title is trimmed), disables OK.
                if(s.toString().trim().equals("")){
                    showError("Group name cannot be empty");
                    // dialog is already assigned, because edits are only possible once super.show
                    // has returned.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }else {
                    showError(null);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        if(customTitle == null)
            setTitle(R.string.group_title);
        else
            setTitle(customTitle);

        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Trimmed, so "  Trip " is delivered as "Trip"; blank input cannot reach here
                // while the watcher keeps OK disabled.
                listener.onTitleEntered(titleInput.getText().toString().trim());
            }
        });
        setNegativeButton(R.string.cancel, null);

        dialog = super.show();

        // getButton returns the button only once the dialog is shown, so OK is disabled here,
        // after super.show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        return dialog;
    }

    public interface OnTitleEnteredListener {
        void onTitleEntered(String title);
    }
}
