/*
 * A buff skill of kind 3 whose display name adds X and the count when the count is positive;
 * copyAtLevel clones it with a new count.
 */
package com;

public final class BuffSkill extends Skill2 {
  private int stacks;

  public BuffSkill() {
    this.kind = 3;
  }

  public final String getDisplayName() {
    return this.name + (this.count > 0 ? "X" + this.count : "");
  }

  public final Skill2 copyAtLevel(int newCount) {
    BuffSkill buffItem = new BuffSkill();
    buffItem.itemId = this.itemId;
    buffItem.description = description;
    buffItem.count = newCount;
    buffItem.name = this.name;
    
    buffItem.cooldown=cooldown;
    buffItem.level = this.level;
    buffItem.damageBase=damageBase;
    buffItem.range=range;
    // Copies always get color 16777215, not this skill's color.
    buffItem.color = 16777215;
    buffItem.quality = this.quality;
    buffItem.stacks = this.stacks;
    return buffItem;
  }
}
