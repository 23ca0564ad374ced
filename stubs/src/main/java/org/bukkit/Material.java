// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit;

public enum Material {
	AIR, DIAMOND_SWORD, DIAMOND_CHESTPLATE, ENCHANTED_BOOK
}
