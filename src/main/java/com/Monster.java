/*
 * Places map enemies from a per-map text file and runs each one through a small state machine that
 * is called once per frame. State 0 patrols around home along a randomly chosen direction, state 1
 * steers toward the player through Mover, state 3 steers back home, and state 2 starts a battle.
 * On contact the monster marks its spawn slot in the game's savedState, queues enemies into
 * GameScreen2's static enemy table, and switches to battle.
 */
package com;

import unnamed.Assets;
import unnamed.ConfigReader;

/**
 * A map enemy that patrols near home, chases the player once within 40 when the player is moving,
 * and queues battle enemies on contact.
 */
public final class Monster extends Sprite {
  /**
   * 0 patrol, 1 chase, 2 battle, 3 return home.
   */
  private int state;
  private MapScene owner;
  private int[] monsterIds;
  /**
   * One level for each possible battle enemy, fixed at construction.
   */
  private int[] enemyLevels = new int[3];
  public int spawnIndex;
  private Mover pathFinder;
  private int homeX;
  private int homeY;
  /**
   * Pixels moved per frame while patrolling; the chase adds 5 to it and the return home adds 2.
   */
  private int patrolStep;
  private boolean patrolForward=true;
  /**
   * Picks the patrol direction from 0 to 3, and is drawn again each time a leg ends back at home.
   */
  private int patrolTimer;

  /**
   * Each of the three enemy levels is the player's agility plus a random -7 to 1, clamped to
   * between minLevel and maxLevel.
   */
  private Monster(MapScene owner, int x, int y, int spawnIndex, int[] monsterIds, int minLevel, int maxLevel) {
    super(Assets.loadImage("/res/map/eff/effect2.png"), 15, 20);
    this.owner = owner;
    this.pathFinder = new Mover();
    this.setPosition(x, y);
    this.patrolStep = 3;
    this.homeX = x;
    this.homeY = y;
    this.spawnIndex = spawnIndex;
    this.monsterIds = monsterIds;

    for(int i = 0; i < this.enemyLevels.length; ++i) {
      int offset = Assets.randomBetween(-7, 1);
      int level = owner.player.playerData.getAgility() + offset;
      // For example, agility 20 with offset -7 gives 13, which becomes 15 when minLevel is 15.
      if(level <= minLevel) {
        level = minLevel;
      } else if(level >= maxLevel) {
        level = maxLevel;
      }

      this.enemyLevels[i] = level;
    }

  }

  public final void updateAi() {
    this.advance();
    switch(this.state){
    case 0:
    	// Distance from home past which a patrol leg turns back.
    	int boundary = 10;
        switch(patrolTimer){
        case 0:
        	if(patrolForward){
        		this.move(patrolStep, 0);
    		}else{
        		this.move(-patrolStep, 0);
    		}
        	// Leg 0 goes right and turns back once it is more than 10 pixels from home, then picks
        	// a new leg on reaching or passing home; with a step of 3 it turns at home plus 12.
        	if(Math.abs(this.x - this.homeX) > boundary) {
  	          this.patrolForward= false;
        	}
    		if(this.x <= this.homeX) {
    		  this.patrolForward= true;
    		  this.patrolTimer= Assets.randomBelow(4);
    		}
    		break;
        case 1:
        	if(patrolForward){
        		this.move(-patrolStep, 0);
    		}else{
        		this.move(patrolStep, 0);
    		}
        	if(Math.abs(this.x - this.homeX) > boundary) {
  	          this.patrolForward= false;
        	}
    		if(this.x >= this.homeX) {
    		  this.patrolForward= true;
    		  this.patrolTimer= Assets.randomBelow(4);
    		}
    		break;
        case 2:
        	if(patrolForward){
        		this.move(0, -this.patrolStep);
    		}else{
        		this.move(0, this.patrolStep);
    		}
        	if(Math.abs(this.y - this.homeY) > boundary) {
  	          this.patrolForward= false;
        	}
    		if(this.y >= this.homeY) {
    		  this.patrolForward= true;
    		  this.patrolTimer= Assets.randomBelow(4);
    		}
    		break;
        case 3:
        	if(patrolForward){
        		this.move(0, patrolStep);
    		}else{
        		this.move(0, -patrolStep);
    		}
        	if(Math.abs(this.y - this.homeY) > boundary) {
  	          this.patrolForward= false;
        	}
    		if(this.y <= this.homeY) {
    		  this.patrolForward= true;
    		  this.patrolTimer= Assets.randomBelow(4);
    		}
    		break;
        }
      // A chase starts only when the player is moving, this monster is visible, and the Mover
      // distance is 40 or less; the check runs after each patrol step.
      if(this.owner.player.isMoving() && Mover.distance(Math.abs(this.owner.player.x - this.x), Math.abs(this.owner.player.y - this.y)) <= 40 && this.isVisible()) {
        this.state = 1;
        return;
      }
      break;
   case 1:
      // The target lines up this sprite's bottom edge with the player's bottom edge.
      this.pathFinder.setEnd(this.owner.player.x, this.owner.player.y + this.owner.player.getHeight() - this.getHeight());
      this.pathFinder.setStart(this.x, this.y);
      this.pathFinder.setSpeed(this.patrolStep + 5, this.patrolStep + 5);
      this.pathFinder.updateDirection(this.pathFinder.computeAngle());
      this.move(this.pathFinder.getOffsetX(), this.pathFinder.getOffsetY());
      if(this.owner.player.collidesWith(this)) {
        // Marks this spawn as met in savedState before the battle starts.
        this.owner.game.savedState[this.spawnIndex]= 1;
        this.state= 2;
        this.addEnemies();
        GameEngine.switchToBattle();
      }
      break;
    case 3:
        // Within 10 of home it snaps back to home and goes on patrolling.
        if(Mover.distance(this.homeX - this.x, this.homeY - this.y) <= 10) {
          this.setPosition(this.homeX, this.homeY);
          this.state = 0;
          return;
        }

        this.pathFinder.setEnd(this.homeX, this.homeY);
        this.pathFinder.setStart(this.x, this.y);
        this.pathFinder.setSpeed(this.patrolStep + 2, this.patrolStep + 2);
        this.pathFinder.updateDirection(this.pathFinder.computeAngle());
        this.move(this.pathFinder.getOffsetX(), this.pathFinder.getOffsetY());
        if(this.owner.player.collidesWith(this, 0, 1, 1)) {
          this.state = 2;
        }
      break;
    case 2:
      this.addEnemies();
      GameEngine.switchToBattle();
      break;
    }
  }

  /**
   * One enemy for a single unit, otherwise 1 to 3. At most 3 fits, since there are three levels.
   */
  private void addEnemies() {
    int count = 0;
    if(this.owner.game.mapData.getUnitCount() == 1) {
      count = 1;
    } else if(this.owner.game.mapData.getUnitCount() >= 2) {
      // For example, with three units this draws 1 to 3 and uses enemyLevels from index 0 upward;
      // with no units the count stays 0 and nothing is queued.
      count = Assets.randomBetween(1, 3);
    }

    for(int k = 0; k < count; k++) {
      // Each enemy draws its monster id at random from the whole list, so the same id can come up
      // more than once.
      GameScreen2.addEnemy(this.monsterIds[Assets.randomBetween(0, this.monsterIds.length - 1)], this.enemyLevels[k]);
    }

  }

  /**
   * Reads /res/emeny/<mapId>.txt: a count, an id list, a level pair used as min and max, and one
   * row e<i> per monster giving x, y and spawn index. Returns null for a count of 0 or when a
   * NullPointerException arises while loading.
   */
  public static final Monster[] loadMonsters(MapScene mapScene, int mapId) {
    try {
      ConfigReader mapData;
      int count;
      if((count = (mapData = ConfigReader.load("/res/emeny/" + mapId + ".txt")).getInt("count")) == 0) {
        return null;
      } else {
        Monster[] monsters = new Monster[count];
        int[] monsterIds = mapData.getIntArray("id");
        int[] levels = mapData.getIntArray("level");

        for(int i = 0; i < monsters.length; ++i) {
          int[] spawnXY = mapData.getIntArray("e" + i);
          // Every monster shares the same id array instance.
          monsters[i] = new Monster(mapScene, spawnXY[0], spawnXY[1], spawnXY[2], monsterIds, levels[0], levels[1]);
        }

        return monsters;
      }
    } catch (NullPointerException e) {
      return null;
    }
  }
}
