/*
 * Shows a non-cancellable update prompt 90% of the screen width wide, with the latest version
 * label and a button that opens the app's store listing. setArguments copies its flags into
 * fields, so it has to be called before the view is created for them to take effect. onViewCreated
 * wires the views through findCachedView, which keeps lookups by id until onDestroyView clears
 * them.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallefen.friends.R;


import java.util.HashMap;

public final class UpdateDialogFragment extends DialogFragment {
   private boolean showCancelButton;
   private String latestVersion = "";
   /**
    * Raw map from view id to the View found for it, valid only for the current view hierarchy.
    */
   private HashMap viewCache;

   /**
    * Returns null while getView is null, which is before onCreateView returns or after the view is
    * destroyed. An id that is not found is stored as null, so it is looked up again on the next
    * call.
    */
   public View findCachedView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.update_dialog, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing here stops views from a destroyed hierarchy being returned once the view is
      // rebuilt.
      this.clearViewCache();
   }

   @Override
   public void onStart() {
      super.onStart();
      Resources resources = this.getResources();
      int width = resources.getDisplayMetrics().widthPixels;
      // the dialog takes 90% of the screen width
      double dWidth = width * 0.9;
      Dialog dialog = this.getDialog();
      Window window = dialog.getWindow();
      // The height wraps the content. A 1080 px wide screen gives a dialog 972 px wide.
      window.setLayout((int)dWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A transparent window background leaves only the inflated layout drawn.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Back presses and outside taps no longer close the dialog; with the cancel button hidden,
      // only the update button dismisses it.
      dialog.setCancelable(false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Button cancelButton;
      int visibility;
      // The cancel button shows only when the arguments ask for it.
      if (this.showCancelButton) {
         cancelButton = (Button)this.findCachedView(R.id.btn_cancel);
         visibility = View.VISIBLE;
      } else {
         cancelButton = (Button)this.findCachedView(R.id.btn_cancel);
         visibility = View.GONE;
      }

      cancelButton.setVisibility(visibility);
      this.findCachedView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            UpdateDialogFragment.this.dismiss();
         }
      });
      TextView versionText = (TextView)this.findCachedView(R.id.version);
      // With no latest_version argument the label reads just "v".
      versionText.setText("v" + this.latestVersion);
      this.findCachedView(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // The store page opens through ACTION_VIEW, and the dialog then closes.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app&hl=en"));
            UpdateDialogFragment.this.startActivity(intent);
            UpdateDialogFragment.this.dismiss();
         }
      });
   }

   @Override
   public void setArguments(Bundle args) {
      super.setArguments(args);
      // args must be non-null, because both reads dereference it; missing keys fall back to false
      // and an empty string.
      this.showCancelButton = args.getBoolean("display_cancel_btn", false);
      this.latestVersion = args.getString("latest_version", "");
   }
}
