// Stand-in for Bukkit 1.8.8's org.bukkit.potion.Potion. The plugin only tests for it with instanceof.
package org.bukkit.potion;

public class Potion {
}
