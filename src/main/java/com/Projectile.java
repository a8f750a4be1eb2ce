package com;

/**
 * A stat change or effect carried by a hero; at turns 0 applyTo takes back its change to the
 * stat.
 */
public final class Projectile extends Item implements StepListener {
  StepSequencer sprite;
  public int damage;
  public int speed;
  public boolean active;
  public int turns;
  boolean hit;
  public int targetId;
  public int trigger;
  /** Frame of /res/fight/buffIcon.png shown for this effect in the battle HUD; -1 for none. */
  public int iconFrame;
  private int range;
  public long lifeTicks;

  /**
   * Turns and damage come from the arguments; sprite, hit and lifeTicks are left at their
   * defaults.
   */
  public final Projectile copy(int turns, int damage) {
    Projectile copy = new Projectile();
    copy.turns = turns;
    copy.itemId = this.itemId;
    copy.kind = this.kind;
    copy.speed = this.speed;
    copy.damage = damage;
    copy.quality = this.quality;
    copy.active = this.active;
    copy.trigger = this.trigger;
    copy.iconFrame = this.iconFrame;
    copy.range = this.range;
    copy.targetId = this.targetId;
    return copy;
  }

  /**
   * Turns 0 makes this a debuff by negating damage in place, so calling this twice flips the
   * sign back. Item ids other than 10, 9, 16 and 17 change nothing.
   */
  public final void applyTo(Hero2 owner) {
    if(this.turns == 0)
      this.damage = - this.damage;
    
    switch(itemId) {
    
    case 10:
    {
      owner.stats.attack += this.damage;
      break;
    }
    case 9:
    {
      owner.stats.defense += this.damage;
      break;
    }
    case 16:
    {
      owner.stats.agility += this.damage;
      break;
    }
    case 17:
    {
      owner.stats.luck += this.damage;
      break;
    }
    }
  }

  /**
   * Builds the effect sprite once, only when speed is positive; speed doubles as the template key.
   * A null template from the lookup would throw here.
   */
  final void ensureSprite(Hero2 hero) {
    if(this.speed > 0 && this.sprite == null) {
      SkillFactory n = GameScreen2.findSkillAnimation(this.speed);
      this.sprite = n.createSkill(this.kind);
      n.bindSkill(this.sprite, hero);
      this.sprite.addStep(0, 2, 0);
      hero.battle.map.add(this.sprite);
    }
  }

  public final void onStep(int step) {
  }
}
