// Stand-in for Bukkit 1.8.8's org.bukkit.configuration.file.FileConfiguration: a tree of values under dotted paths,
// with the members the plugin calls. An ItemStack is kept as a map (type, amount, data, name, lore).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public abstract void save(File file) throws IOException;

	public FileConfigurationOptions options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/** The tree to write: with copyDefaults on, the defaults fill in what is not set. */
	protected Map<String, Object> values() {
		if (options.copyDefaults)
			for (Map.Entry<String, Object> entry : defaults.entrySet())
				if (find(entry.getKey()) == null)
					set(entry.getKey(), entry.getValue());
		return root;
	}

	private Object find(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map))
				return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	public Object get(String path) {
		Object value = find(path);
		return value != null ? value : defaults.get(path);
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map))
				section.put(keys[i], next = new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) next;
		}
		String key = keys[keys.length - 1];
		if (value == null)
			section.remove(key);
		else
			section.put(key, value instanceof ItemStack ? serialize((ItemStack) value) : value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		final Object value = get(path);
		if (!(value instanceof Map))
			return null;
		return new ConfigurationSection() {
			// The deep flag is ignored: only the section's own keys come back, where Bukkit with
			// deep true also lists nested paths such as a.b.
			public Set<String> getKeys(boolean deep) {
				Set<String> keys = new LinkedHashSet<String>();
				for (Object key : ((Map<?, ?>) value).keySet())
					keys.add(key.toString());
				return keys;
			}
		};
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	/** def where the value is not a number (a section, say). */
	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public ItemStack getItemStack(String path) {
		Object value = get(path);
		if (!(value instanceof Map))
			return null;
		Map<?, ?> map = (Map<?, ?>) value;
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue(),
				((Number) map.get("data")).shortValue());
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName((String) map.get("name"));
		@SuppressWarnings("unchecked")
		List<String> lore = (List<String>) map.get("lore");
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * This layout is the stub's own; Bukkit writes a stack with an == key, omits amount 1 and
	 * damage 0, and keeps meta under meta.
	 */
	private static Map<String, Object> serialize(ItemStack item) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("type", item.getType().name());
		map.put("amount", item.getAmount());
		map.put("data", item.getDurability());
		ItemMeta meta = item.getItemMeta();
		if (meta.getDisplayName() != null)
			map.put("name", meta.getDisplayName());
		if (meta.hasLore())
			map.put("lore", meta.getLore());
		return map;
	}
}
