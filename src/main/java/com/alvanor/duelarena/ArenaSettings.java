/*
 * Holds a pair of locations, pos1 and pos2, both set by the constructor.
 */
package com.alvanor.duelarena;

import org.bukkit.Location;

class ArenaSettings {
    Location pos1;
    Location pos2;



    ArenaSettings(Location pos1,Location pos2) {
         this.pos1 = pos1;
         this.pos2 = pos2;
    }
}
