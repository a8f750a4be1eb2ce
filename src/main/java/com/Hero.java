/*
 * An item of kind 0 that carries hp, attack, defense and speed bonuses; its display name adds X
 * and the count when positive, and copyAtLevel clones it with a new count.
 */
package com;

public final class Hero extends Skill2 {
  public int bonusHp=0;
  public int bonusAttack;
  public int bonusDefense;
  public int bonusSpeed;
  static {
	  String[] texts= {"恢复玩家","生命值","内力值","%"};
  }
  public Hero() {
    this.kind = 0;
  }
  public final String getDisplayName() {
    return name + (count > 0 ? "X" + count : "");
  }

  public final Skill2 copyAtLevel(int newCount) {
    Hero heroItem = new Hero();
    heroItem.itemId = itemId;
    heroItem.description=description;
    heroItem.count = newCount;
    heroItem.name = name;
    heroItem.cooldown=cooldown;
    heroItem.level = level;
    // The copy leaves damageBase at its default of 0.
    heroItem.range=range;
    heroItem.bonusAttack = bonusAttack;
    heroItem.bonusHp = bonusHp;
    heroItem.bonusDefense = bonusDefense;
    heroItem.bonusSpeed = bonusSpeed;
    heroItem.quality = quality;
    return heroItem;
  }
}
