// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion: the blocks between two
// corners, both included.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.Vector;

public class ProtectedCuboidRegion extends ProtectedRegion {
	private final int[] min, max;

	public ProtectedCuboidRegion(String id, Vector corner1, Vector corner2) {
		super(id);
		int[] a = { corner1.getBlockX(), corner1.getBlockY(), corner1.getBlockZ() };
		int[] b = { corner2.getBlockX(), corner2.getBlockY(), corner2.getBlockZ() };
		min = new int[3];
		max = new int[3];
		for (int i = 0; i < 3; i++) {
			min[i] = Math.min(a[i], b[i]);
			max[i] = Math.max(a[i], b[i]);
		}
	}

	@Override
	public boolean contains(Vector point) {
		int[] p = { point.getBlockX(), point.getBlockY(), point.getBlockZ() };
		for (int i = 0; i < 3; i++)
			if (p[i] < min[i] || p[i] > max[i])
				return false;
		return true;
	}
}
