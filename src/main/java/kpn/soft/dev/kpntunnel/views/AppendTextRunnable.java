package kpn.soft.dev.kpntunnel.views;

/**
 * Appends a log string to a log view, on the UI thread.
 * 
 */
class AppendTextRunnable implements Runnable {

    private final LogView logView;
    private final String text;

    AppendTextRunnable(LogView logView, String text) {
        this.logView = logView;
        this.text = text;
    }

    @Override
    public void run() {
        this.logView.append(this.text);
    }
}
