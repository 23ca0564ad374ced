// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

	private final InventoryType type;
	private final ItemStack[] contents;

	public Inventory(InventoryType type, int size) {
		this.type = type;
		this.contents = new ItemStack[size];
	}

	public InventoryType getType() {
		return type;
	}

	public int getSize() {
		return contents.length;
	}

	public ItemStack getItem(int index) {
		return contents[index];
	}

	/**
	 * Stores this very stack, where a real server stores a copy.
	 */
	public void setItem(int index, ItemStack item) {
		contents[index] = item;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

}
