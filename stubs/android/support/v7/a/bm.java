// Stand-in for the Android support library's NotificationCompat.Builder (shipped under this short name); not served
// here. It hands on to the framework Notification.Builder.
package android.support.v7.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class bm {
    private final Notification.Builder builder;

    /** The actions the next notification shows. */
    public final ArrayList<Notification.Action> v = new ArrayList<Notification.Action>();

    public bm(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public bm a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Title. */
    public bm a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public bm b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Ticker. */
    public bm c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Ongoing. */
    public bm a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Cancelled when touched. */
    public bm b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Intent opened when touched. */
    public bm a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Sound. */
    public bm a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Adds an action button. */
    public bm a(int icon, CharSequence title, PendingIntent intent) {
        v.add(new Notification.Action(icon, title, intent));
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        builder.setActions(v.toArray(new Notification.Action[0]));
        return builder.build();
    }
}
