// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

	private final ItemStack[] armorContents = new ItemStack[4];
	/**
	 * Fixed at slot 0 here; in Bukkit the held slot follows the player's selection.
	 */
	private final int heldItemSlot = 0;

	public PlayerInventory() {
		super(InventoryType.PLAYER, 36);
	}

	public ItemStack[] getArmorContents() {
		return armorContents.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		System.arraycopy(items, 0, armorContents, 0, armorContents.length);
	}

	public ItemStack getItemInHand() {
		ItemStack item = getItem(heldItemSlot);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void setItemInHand(ItemStack item) {
		setItem(heldItemSlot, item);
	}

}
