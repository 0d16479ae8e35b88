// Stand-in for Bukkit 1.8.8's org.bukkit.block.Block, with the members the plugin calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
	Material getType();
}
