/*
 * Forwards log text to two static listeners: log goes to the debug listener, and logWithTitle
 * wraps the title in a fixed marker pair and goes to the info listener. Messages sent while a
 * listener is unset are dropped.
 */
package kpn.soft.dev.kpntunnel.prefs;

public class Logger {

	private static LogListener infoLogger, debugLogger;

	public static void log(String tag){
		if (Logger.debugLogger != null){
			Logger.debugLogger.appendLog(tag);
		}
	}

	public static void logWithTitle(String title, String data){
		if (Logger.infoLogger != null){
			// The marker, title and newline come before data, so the title always sits on its own
			// first line.
			Logger.infoLogger.appendLog("\ud83c\udde7\ud83c\uddf7 " + title + " \ud83c\udde7\ud83c\uddf7\n" + data);
		}
	}
	
	public static void setInfoLogger (LogListener listener){
		Logger.infoLogger = listener;
	}
	
	public static void setDebugLogger (LogListener listener){
		Logger.debugLogger = listener;
	}
}
