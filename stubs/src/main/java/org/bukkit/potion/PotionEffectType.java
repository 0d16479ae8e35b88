// Stand-in for Bukkit 1.8.8's org.bukkit.potion.PotionEffectType: the 1.8 effect types, found by name.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public abstract class PotionEffectType {
	private static final Map<String, PotionEffectType> BY_NAME = new HashMap<String, PotionEffectType>();

	static {
		for (String name : ("SPEED SLOW FAST_DIGGING SLOW_DIGGING INCREASE_DAMAGE HEAL HARM JUMP CONFUSION REGENERATION "
				+ "DAMAGE_RESISTANCE FIRE_RESISTANCE WATER_BREATHING INVISIBILITY BLINDNESS NIGHT_VISION HUNGER WEAKNESS "
				+ "POISON WITHER HEALTH_BOOST ABSORPTION SATURATION").split(" "))
			BY_NAME.put(name, new PotionEffectType(name) {
			});
	}

	private final String name;

	protected PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A null name throws NullPointerException here, where Bukkit checks it first and throws
	 * IllegalArgumentException.
	 */
	public static PotionEffectType getByName(String name) {
		return BY_NAME.get(name.toUpperCase());
	}
}
