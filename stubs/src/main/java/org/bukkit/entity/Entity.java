// Stand-in for Bukkit 1.8.8's org.bukkit.entity.Entity. The plugin calls no member on an Entity as such.
package org.bukkit.entity;

public interface Entity {
}
