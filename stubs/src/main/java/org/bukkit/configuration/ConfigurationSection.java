// Stand-in for Bukkit 1.8.8's org.bukkit.configuration.ConfigurationSection, with the members the plugin calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);
}
