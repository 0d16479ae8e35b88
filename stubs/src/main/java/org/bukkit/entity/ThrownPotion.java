// Stand-in for Bukkit 1.8.8's org.bukkit.entity.ThrownPotion, a thrown splash potion.
package org.bukkit.entity;

public interface ThrownPotion extends Projectile {
}
