// Stand-in for the Android design library's Snackbar; not served here. It shows its text as a Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), text,
                duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    /** Shows it. */
    public void a() {
        toast.show();
    }
}
