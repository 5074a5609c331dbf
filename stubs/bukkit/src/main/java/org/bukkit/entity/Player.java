// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final InetSocketAddress address;

	public Player(String name, String address, PrintStream out) {
		super(name, out);
		this.address = InetSocketAddress.createUnresolved(address, 0);
	}

	public InetSocketAddress getAddress() {
		return address;
	}
}
