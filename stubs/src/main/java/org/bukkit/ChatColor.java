// Stand-in for Bukkit 1.8.8's org.bukkit.ChatColor: the colours the plugin uses, each printing as its code.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), RED('c'), YELLOW('e'), GOLD('6'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
