/*
 * Receiver of log text, taking one appended string per call.
 */
package kpn.soft.dev.kpntunnel.prefs;

public interface LogListener {

	void appendLog(String string);
}
