package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.widget.Toast;

public class ToastCommom {
    /** Toast knows two lengths: more than two seconds asked shows the long one. */
    public static void ToastShow(Context context, String text, int duration) {
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
