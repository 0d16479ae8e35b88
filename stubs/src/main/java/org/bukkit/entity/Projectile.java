// Stand-in for Bukkit 1.8.8's org.bukkit.entity.Projectile, with the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
	ProjectileSource getShooter();
}
