// Stand-in for Bukkit 1.8.8's org.bukkit.event.entity.EntityDamageByEntityEvent. As in Bukkit, it has no handler
// list of its own: handlers of EntityDamageEvent get it too.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
	private final Entity damager;

	public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
		super(damagee, cause, damage);
		this.damager = damager;
	}

	public Entity getDamager() {
		return damager;
	}
}
