// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
// A sender prints each message it is sent as "[NAME] message"; an operator holds every permission.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {

	private final String name;
	private final PrintStream out;
	private boolean op;

	public CommandSender(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
