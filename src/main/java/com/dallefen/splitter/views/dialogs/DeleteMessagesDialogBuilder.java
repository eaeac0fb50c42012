/*
 * Builds a delete-messages confirmation in one of two modes chosen at construction. Without
 * deleteForEveryone it shows a delete-for-me button reported to OnDeleteConfirmListener; with it,
 * a three-item list reported by index to OnDeleteItemListener. Either mode can add a checkbox
 * whose state is passed along as alsoDeleteFromPhone. Listeners and the optional title must be set
 * before show, which reads them.
 */
package com.dallefen.splitter.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dallefen.friends.R;

public class DeleteMessagesDialogBuilder extends AlertDialog.Builder {

    private AppCompatCheckBox deleteFromPhoneBox;
    private Context context;
    private boolean showCheckBox;
    private OnDeleteConfirmListener confirmListener;
    private OnDeleteItemListener itemListener;
    private boolean deleteForEveryone = false;
    private String customTitle = null;

    public DeleteMessagesDialogBuilder(Context context, boolean showCheckBox) {
        super(context);

        this.context = context;
        this.showCheckBox = showCheckBox;
    }

    public DeleteMessagesDialogBuilder(Context context, boolean showCheckBox, boolean deleteForEveryone) {
        super(context);

        this.context = context;
        this.showCheckBox = showCheckBox;
        this.deleteForEveryone = deleteForEveryone;
    }

    public void setConfirmListener(OnDeleteConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setItemListener(OnDeleteItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCustomTitle(String title){
        this.customTitle = title;
    }

    @Override
    public AlertDialog show() {

        if(showCheckBox){
            // The checkbox field is set only on this path; with showCheckBox false it stays null
            // and both handlers report false.
            View layout = LayoutInflater.from(context).inflate(R.layout.fragment_delete_dialog, null);

            deleteFromPhoneBox = layout.findViewById(R.id.chb_delete_from_phone);
            setView(layout);
            deleteFromPhoneBox.setVisibility(View.VISIBLE);
        }

        Resources res = context.getResources();

        if(customTitle == null)
            setTitle(R.string.delete_messages_confirmation);
        else
            setTitle(customTitle);

        if(deleteForEveryone){
            // Item order defines the indexes sent to onDeleteItem: 0 is delete for me, 1 is cancel
            // and 2 is delete for everyone, so listeners branch on these values and reordering
            // changes their meaning.
            CharSequence[] items = new CharSequence[]{res.getString(R.string.delete_for_me),  res.getString(R.string.cancel).toUpperCase(), res.getString(R.string.delete_for_everyone)};

            setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Picking a list item closes the dialog automatically, and cancel at index 1
                    // is still reported to the listener.
                    if(itemListener != null)
                        itemListener.onDeleteItem(item, deleteFromPhoneBox != null? deleteFromPhoneBox.isChecked() : false);
                }
            });

        }else {
            setPositiveButton(R.string.delete_for_me, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    confirmListener.onConfirm(showCheckBox? deleteFromPhoneBox.isChecked() : false);
                }
            });
            // A null listener makes cancel simply close the dialog.
            setNegativeButton(res.getString(R.string.cancel).toUpperCase(), null);
        }

        return  super.show();
    }

    public interface OnDeleteItemListener {
        void onDeleteItem(int item, boolean alsoDeleteFromPhone);
    }

    public interface OnDeleteConfirmListener {
        void onConfirm(boolean alsoDeleteFromPhone);
    }
}
