package app.ui.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ExtensionsKt {
    public static final void consume(String $this$consume) {
    }

    public static final Uri toUri(String $this$toUri) {
        Intrinsics.checkParameterIsNotNull($this$toUri, "$this$toUri");
        Uri parse = Uri.parse("file://" + $this$toUri);
        Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(\"file://$this\")");
        return parse;
    }

    public static Toast makeToast$default(Context context, int i, int i2, int i3, Object obj) {
        // Bit 2 marks duration as omitted, which falls back to 0, the value of Toast.LENGTH_SHORT.
        if ((i3 & 2) != 0) {
            i2 = 0;
        }
        return makeToast(context, i, i2);
    }

    public static final Toast makeToast(Context $this$toastStringRes, int stringRes, int duration) {
        Intrinsics.checkParameterIsNotNull($this$toastStringRes, "$this$toastStringRes");
        Toast toast = Toast.makeText($this$toastStringRes, $this$toastStringRes.getString(stringRes), duration);
        // The toast is already showing when it is returned.
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast.makeText(this, thi…uration).apply { show() }");
        return toast;
    }
}
