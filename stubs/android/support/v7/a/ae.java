// Stand-in for the Android support library's activity base (android.support.v7.app.AppCompatActivity, shipped
// under this short name); not served here. It hands on to the framework Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.app.ActionBar;

public class ae extends Activity {

    /** The action bar of the window, or null when it has none. */
    public ActionBar f() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
