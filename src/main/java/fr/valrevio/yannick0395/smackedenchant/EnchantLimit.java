/*
 * Holds one group's enchantment caps, read from a configuration section: a priority, a cap on how
 * many enchantments, a cap on the total of their levels, and a maximum level per enchantment. With
 * a section, every registered enchantment gets an entry from its lowercased name key, or from the
 * "default" key (5 when that key is absent). Without a section the map stays empty, so getMaxLevel
 * answers 5 for everything and both totals are Integer.MAX_VALUE.
 */
package fr.valrevio.yannick0395.smackedenchant;

import java.util.HashMap;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;

public class EnchantLimit {
	
	private final String groupName;
	private final int priority;
	private final HashMap<Enchantment, Short> max;
	private final int maxEnchant;
	private final int maxEnchantLevel;
	
	public EnchantLimit(String groupName, ConfigurationSection configSection){
		
		Validate.notNull(groupName);
		this.groupName = groupName;
		
		this.max = new HashMap<Enchantment, Short>();
		
		if(configSection != null){
			
			this.priority = configSection.getInt("priority", 0);
			this.maxEnchant = configSection.getInt("maxNumberOfEnchantment", Integer.MAX_VALUE);
			this.maxEnchantLevel = configSection.getInt("maxTotalOfEnchantmentLevel", Integer.MAX_VALUE);
			
			int defaultMax = configSection.getInt("default", 5);

			for(Enchantment enchantment : Enchantment.values()){
				
				// Negative configured levels are made positive, so -3 is stored as 3.
				int n = Math.abs(configSection.getInt(enchantment.getName().toLowerCase(), defaultMax));
				
				// Values of 32767 or more are clamped before the cast, so that a value such as
				// 40000 is stored as 32767 instead of wrapping to a negative short.
				max.put(enchantment, n >= Short.MAX_VALUE ? Short.MAX_VALUE : (short) n);
				
			}
			
		}else{

			this.priority = 0;
			this.maxEnchant = Integer.MAX_VALUE;
			this.maxEnchantLevel = Integer.MAX_VALUE;
			
		}
		
	}
	
	public EnchantLimit(String groupName){
		this(groupName, null);
	}
	
	public String getName(){
		return groupName;
	}
	
	public int getPriority(){
		return priority;
	}
	
	public short getMaxLevel(Enchantment enchantment){
		Short maxLevel = max.get(enchantment);
		// Returns 5 for an enchantment with no entry, which covers every enchantment when the
		// limit was built without a section.
		return maxLevel == null ? 5 : maxLevel;
	}
	
	public int getMaxNumberOfEnchant(){
		return maxEnchant;
	}
	
	public int getMaxNumberOfEnchantLevel() {
		return maxEnchantLevel;
	}
	
	@Override
	public String toString(){
		return "GroupName : " + groupName + "\tPriority : " + priority + "\tMap Max : " + max.toString(); 
	}

}
