// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.meta.ItemMeta, with the members the plugin calls.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {
	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);
}
