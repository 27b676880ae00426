// Stand-in for the Android support library's AlertDialog.Builder (shipped under this short name); not served here.
// It hands on to the framework AlertDialog.Builder.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

public class ad {
    private final AlertDialog.Builder builder;

    public ad(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Title. */
    public ad a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Message. */
    public ad b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Content view. */
    public ad a(View view) {
        builder.setView(view);
        return this;
    }

    /** List of items from an adapter. */
    public ad a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        builder.setAdapter(adapter, listener);
        return this;
    }

    /** Positive button. */
    public ad a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Negative button. */
    public ad b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Creates the dialog. */
    public AlertDialog b() {
        return builder.create();
    }
}
