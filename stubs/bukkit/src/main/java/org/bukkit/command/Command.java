// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
package org.bukkit.command;

public abstract class Command {
}
