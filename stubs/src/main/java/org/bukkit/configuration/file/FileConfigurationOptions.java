// Stand-in for Bukkit 1.8.8's org.bukkit.configuration.file.FileConfigurationOptions, with the members the plugin calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	boolean copyDefaults;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
