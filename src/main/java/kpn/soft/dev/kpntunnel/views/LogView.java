/*
 * Displays the app log in a TextView while keeping the text in one static buffer shared by every
 * LogView instance, so the buffer outlives any single view. The buffer starts with the header from
 * buildHeader. appendLog adds each line plus a blank line, trims the buffer once it reaches 5000
 * characters, and posts only the new piece to the view. showBufferedText fills an empty view from
 * the buffer, and resetLog replaces the buffer with a fresh header. Every view update goes through
 * AppendTextRunnable on the hosting Activity's UI thread.
 */
package kpn.soft.dev.kpntunnel.views;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.LogListener;
import kpn.soft.dev.kpntunnel.natives.KPNCore;

/**
 * Log View
 * 
 */
public class LogView extends TextView implements LogListener {

    /**
     * Static, so a new LogView only builds the header when no earlier instance already has.
     */
    private static String logText;

    /**
     * Constructor.
     * 
     * @param context Context
     */
    public LogView(Context context) {
        super(context);

        if (LogView.logText == null) {
            LogView.logText = this.buildHeader();
        }
    }

    /**
     * Post the log line to UI thread.
     * 
     * @param text String
     */
    private void postToUiThread(String text) {
        ((Activity) this.getContext()).runOnUiThread(new AppendTextRunnable(this, text));
    }

    /**
     * Log view header.
     * 
     * @return String
     */
    private String buildHeader() {
        String header = "\u300a\u25aa SPEEDPLAY \u25aa\u300b\r\n"
                        + "Vers\u00e3o: " + KPNCore.parseValidate(AppConstants.VERSION) + " (KEY "
                        + KPNCore.parseValidate(AppConstants.KEY) + ")\r\n"
                        + "\u300a\u25aa APP OFICIAL \u25aa\u300b\n\n";

        return header;
    }

    /**
     * Show log buffered strings on this view.
     */
    public void showBufferedText() {

        // Posts only into an empty view, so text already on screen is not appended a second time
        // by this call.
        if (this.getText().toString().equals("") && LogView.logText.length() > 0) {
            this.postToUiThread(LogView.logText);
        }
    }

    /**
     * Append new log strings.
     */
    @Override
    public void appendLog(String string) {

        if (LogView.logText == null) {
            LogView.logText = this.buildHeader();
        }

        int max_length = 5000; // Buffer maximum length

        String append = string + "\r\n\r\n";
        LogView.logText += append;

        int len = LogView.logText.length();

        // Trimming drops the first 3500 characters, header included. Example: at 5020 characters
        // the buffer keeps the last 1520. Only the static buffer is trimmed here.
        if (len >= max_length) {
            LogView.logText = LogView.logText
                                    .substring(3500, len);
        }

        this.postToUiThread(append);
    }

    /**
     * Reset log strings.
     */
    public void resetLog() {
        LogView.logText = this.buildHeader();
        this.postToUiThread(LogView.logText);
    }
}
