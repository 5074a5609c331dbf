// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
package org.bukkit.event;

public interface Listener {
}
