// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.enchantments;

public enum Enchantment {
	PROTECTION_ENVIRONMENTAL(4), DAMAGE_ALL(5), FIRE_ASPECT(2), DIG_SPEED(5), DURABILITY(3), LOOT_BONUS_BLOCKS(3), ARROW_INFINITE(1);

	private final int maxLevel;

	Enchantment(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public String getName() {
		return name();
	}

	public int getMaxLevel() {
		return maxLevel;
	}

}
