// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {

	private LinkedHashMap<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();

	public Map<Enchantment, Integer> getStoredEnchants() {
		return new LinkedHashMap<>(storedEnchants);
	}

	public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		return put(storedEnchants, enchantment, level, ignoreLevelRestriction);
	}

	public boolean removeStoredEnchant(Enchantment enchantment) {
		return storedEnchants.remove(enchantment) != null;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && storedEnchants.isEmpty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public EnchantmentStorageMeta clone() {
		EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
		copy.storedEnchants = (LinkedHashMap<Enchantment, Integer>) storedEnchants.clone();
		return copy;
	}

}
