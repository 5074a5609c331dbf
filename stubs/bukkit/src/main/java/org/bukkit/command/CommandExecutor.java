// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
