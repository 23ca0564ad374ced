// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.event.enchantment;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EnchantItemEvent extends Event implements Cancellable {

	private final Player enchanter;
	private final Map<Enchantment, Integer> enchantsToAdd;

	/**
	 * Bukkit's constructor also needs the view, table block, item and level cost.
	 */
	public EnchantItemEvent(Player enchanter, Map<Enchantment, Integer> enchantsToAdd) {
		this.enchanter = enchanter;
		this.enchantsToAdd = enchantsToAdd;
	}

	public Player getEnchanter() {
		return enchanter;
	}

	public Map<Enchantment, Integer> getEnchantsToAdd() {
		return enchantsToAdd;
	}

}
