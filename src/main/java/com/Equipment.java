package com;

/**
 * A piece of equipment (kind 1), worn in one of six slots. Inventory keeps each piece as its id
 * with forgeLevel, effectType, plusLevel and enhancePercent, and rebuilds it from the table entry
 * with upgrade. grade and locked are what the doors' usefabao and sp1 rules read.
 */
public final class Equipment extends Skill2 {
	public int slot;
	public int forgeLevel;
	public int effectType;
	public int plusLevel;
	public int enhancePercent;
	public int grade;
	public boolean locked;

	public Equipment() {
		// Kind 1 marks equipment, so every piece made by create carries it.
		this.kind = 1;
	}

	public static Equipment create(int id, int slot, int forgeLevel, int effectType, int plusLevel, int enhancePercent) {
		Equipment equip = new Equipment();
		equip.itemId = id;
		equip.slot = slot;
		equip.forgeLevel = forgeLevel;
		equip.effectType = effectType;
		equip.plusLevel = plusLevel;
		equip.enhancePercent = enhancePercent;
		return equip;
	}

	public final String getDisplayName() {
		return this.name;
	}

	/**
	 * A copy of this piece with every field, taking newCount as its count.
	 */
	public final Skill2 copyAtLevel(int newCount) {
		// upgrade also copies count, so the new count is set after it.
		Equipment copy = this.upgrade(this.forgeLevel, this.effectType, this.plusLevel, this.enhancePercent);
		copy.count = newCount;
		return copy;
	}

	/**
	 * A copy of this piece with the stored forge level, effect type, plus level and enhance
	 * percent.
	 */
	public final Equipment upgrade(int forgeLevel, int effectType, int plusLevel, int enhancePercent) {
		// create sets only the id, the slot and the four stored values; every other field is
		// copied below, so a new field on the table entry must be copied here too.
		Equipment copy = create(this.itemId, this.slot, forgeLevel, effectType, plusLevel, enhancePercent);
		copy.name = this.name;
		copy.description = this.description;
		copy.quality = this.quality;
		copy.color = this.color;
		copy.count = this.count;
		copy.cooldown = this.cooldown;
		copy.damageBase = this.damageBase;
		copy.range = this.range;
		copy.level = this.level;
		copy.grade = this.grade;
		copy.locked = this.locked;
		return copy;
	}
}
