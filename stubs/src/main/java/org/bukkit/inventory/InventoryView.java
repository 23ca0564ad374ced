// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.inventory;

public class InventoryView {

	private final Inventory topInventory;

	public InventoryView(Inventory topInventory) {
		this.topInventory = topInventory;
	}

	public Inventory getTopInventory() {
		return topInventory;
	}

	public int convertSlot(int rawSlot) {
		// Raw slots past the top inventory run through the player's storage rows, then the hotbar.
		int slot = rawSlot - topInventory.getSize();
		return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
	}

}
