/*
 * Replacement for the Toasty library, which no registry here serves: a plain Toast of the message.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        // Toasty itself styles a success toast with a green background and a tick icon.
        return Toast.makeText(context, message, duration);
    }
}
