// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion: a named region.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.Vector;

public abstract class ProtectedRegion {
	private final String id;

	/**
	 * Accepts any id unchecked, unlike WorldGuard, which rejects an id that is not valid.
	 */
	protected ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public abstract boolean contains(Vector point);
}
