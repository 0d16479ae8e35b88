// Stand-in for Bukkit 1.8.8's org.bukkit.command.CommandSender (with Permissible's checks), as the plugin calls it.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

	boolean isOp();
}
