/*
 * Abstract base for skills that adds cooldown, damage base, range and level to Item.
 */
package com;

public abstract class Skill2 extends Item {
	 public byte cooldown=2;//冷却
	  public int damageBase;//伤害基础值
	  public int range;//范围
	  public int level;
	  public abstract String getDisplayName();
	  public abstract Skill2 copyAtLevel(int itemLevel);
}
