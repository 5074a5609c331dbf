// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player, message);
	}
}
