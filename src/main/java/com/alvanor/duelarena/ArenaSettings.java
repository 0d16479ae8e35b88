package com.alvanor.duelarena;

import org.bukkit.Location;

/**
 * Pair of locations kept for one arena, stored exactly as passed.
 */
class ArenaSettings {
    Location p1;
    Location p2;



    ArenaSettings(Location p1,Location p2) {
         this.p1 = p1;
         this.p2 = p2;
    }
}
