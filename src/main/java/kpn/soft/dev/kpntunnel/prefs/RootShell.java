/*
 * Runs lists of shell commands by starting sh or su and writing each command, followed by "exit",
 * to its standard input. The outcome of the latest run is kept in instance fields: success and
 * error are reset at the start of every exec, so isSuccess() and getError() describe only the most
 * recent call. Commands can also be collected with setCommands and addCommands, then run as root
 * with execute() or executeNoWait(). Whether su works is cached in a static field shared by all
 * instances.
 */
package kpn.soft.dev.kpntunnel.prefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootShell {

	/**
	 * Null means su has not been checked yet; checkRoot fills this field from a run of "id" under
	 * su.
	 */
	private static Boolean rooted = null;

	private List<String> commands = new ArrayList<String>();
	private boolean success = false;
	private String error = "";

	/**
	 * Run commands through sh as the app.
	 */
	public boolean run(List<String> list) {
		return this.exec("sh", list, true);
	}

	/**
	 * Run commands through su.
	 */
	public boolean runAsRoot(List<String> list) {
		return this.exec("su", list, true);
	}

	public boolean runCommand(String command) {
		return this.runAsRoot(Collections.singletonList(command));
	}

	public void setCommands(List<String> list) {
		this.commands = new ArrayList<String>(list);
	}

	public void addCommands(List<String> list) {
		this.commands.addAll(list);
	}

	public boolean execute() {
		return this.runAsRoot(this.commands);
	}

	public void executeNoWait() {
		this.exec("su", this.commands, false);
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getError() {
		return this.error;
	}

	/**
	 * Whether su can be run; the answer is kept until checked again with force.
	 */
	public boolean checkRoot(boolean force) {
		if (force || RootShell.rooted == null) {
			RootShell.rooted = this.runCommand("id");
		}
		return RootShell.rooted;
	}

	public void handleFailure() {
		Logger.logWithTitle("Root Shell", this.error);
	}

	private boolean exec(String shell, List<String> list, boolean wait) {
		this.success = false;
		this.error = "";
		try {
			// Standard error is merged into standard output, so the captured error text holds both
			// streams.
			Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
			OutputStream out = process.getOutputStream();
			for (String command : list) {
				out.write((command + "\n").getBytes("utf-8"));
			}
			out.write("exit\n".getBytes("utf-8"));
			out.close();
			// Without waiting, success means only that the commands were written; the exit status
			// is never read.
			if (!wait) {
				this.success = true;
				return true;
			}
			InputStream in = process.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Output is drained to the end before waitFor, so a command that prints a lot cannot
			// block on a full pipe.
			for (int n; (n = in.read(buffer)) != -1;) {
				output.write(buffer, 0, n);
			}
			this.success = process.waitFor() == 0;
			if (!this.success) {
				// The error text is set only on a nonzero exit code; an exception stores
				// e.toString() instead.
				this.error = output.toString("utf-8");
			}
		} catch (Exception e) {
			this.error = e.toString();
		}
		return this.success;
	}
}
