/*
 * A passive skill of kind 2 with level 10 by default; its display name adds X and the count when
 * positive, and copyAtLevel clones it with a new count.
 */
package com;

public final class PassiveSkill extends Skill2 {
  public PassiveSkill() {
    this.kind = 2;
    this.level=10;
  }

  public final String getDisplayName() {
    return this.name + (this.count > 0 ? "X" + this.count : "");
  }

  public final Skill2 copyAtLevel(int newCount) {
	  PassiveSkill passiveItem = new PassiveSkill();
    passiveItem.itemId = this.itemId;
    passiveItem.description=description;
    passiveItem.count = newCount;
    passiveItem.name = this.name;
     passiveItem.level = this.level;
    passiveItem.damageBase=damageBase;
    passiveItem.quality = this.quality;
    return passiveItem;
  }
}
