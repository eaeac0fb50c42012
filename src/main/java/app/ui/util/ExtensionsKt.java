/*
 * Static helpers for turning a filesystem path into a file URI and showing a short message from a
 * string resource.
 */
package app.ui.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ExtensionsKt {
    public static final void consume(String value) {
    }

    public static final Uri toUri(String path) {
        Intrinsics.checkParameterIsNotNull(path, "$this$toUri");
        return Uri.parse("file://" + path);
    }

    public static Toast makeToast$default(Context context, int stringRes, int duration, int mask, Object unused) {
        // Bit 2 marks duration as omitted, which falls back to Toast.LENGTH_SHORT.
        if ((mask & 2) != 0) {
            duration = Toast.LENGTH_SHORT;
        }
        return makeToast(context, stringRes, duration);
    }

    public static final Toast makeToast(Context context, int stringRes, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toastStringRes");
        // The resource id is resolved to text first, and the toast is shown before it is returned
        // so the caller can still cancel it.
        Toast toast = Toast.makeText(context, context.getString(stringRes), duration);
        toast.show();
        return toast;
    }
}
