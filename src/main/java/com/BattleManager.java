/*
 * Runs a turn-based battle between a party (group 1) and enemies (group 2). setupFighters appends
 * each side to the shared fighters array, and getFightersByGroup then caches each side's subset,
 * so both sides should be spawned before the first lookup. nextActor hands command input to the
 * next able party member. Once the party is done, it makes every enemy pick a move and rebuilds
 * the speed-sorted actions table. runBattleStep then plays those actions one by one, ends the
 * battle with rewards or a defeat dialog, and calls resetBattle to start the next round;
 * releaseCaches drops all of this state afterwards.
 */
package com;

import java.util.Vector;
import unnamed.Assets;
import unnamed.ConfigReader;
import unnamed.PlayerData;

/**
 * 回合制战斗主循环：管理我方和敌方出手顺序、选择施法目标、清理战局状态。
 */
public final class BattleManager {
    private GameScreen2 screen;
    /**
     * Every fighter in spawn order; each setupFighters call appends its side after the fighters
     * already present.
     */
    Hero2[] fighters;
    /**
     * One row per fighter, holding [side, speed, heroType, 0], sorted by speed from high to low in
     * nextActor; runBattleStep walks it with actionIndex.
     */
    private int[][] actions;

    /**
     * Counted up once per finished round in resetBattle, and once on defeat.
     */
    private int round = 1;
    /**
     * Built lazily by getFightersByGroup on the first request and never rebuilt, so fighters
     * appended later are not in them.
     */
    private Hero2[] partyCache;
    private Hero2[] enemyCache;

    /**
     * Row of actions to play next; resetBattle sets it back to 0.
     */
    private int actionIndex;

    /**
     * When false, a win shows only a short dialog, with no experience or weight gained.
     */
    private boolean rewardsEnabled = true;

    BattleManager(GameScreen2 sc) {
        screen = sc;
    }

    /**
     * Grows fighters by ids[0].length and fills the new slots starting at base. ids[0] holds
     * member or monster ids, and for enemies ids[1] holds the matching levels. Side 1 builds party
     * members from the map's member data; any other side builds monsters.
     */
    private void spawnFighters(byte side, int[][] ids) {
        int base;
        if (fighters == null) {
            fighters = new Hero2[ids[0].length];
            base = 0;
        } else {
            Hero2[] tmp = new Hero2[fighters.length + ids[0].length];
            base = fighters.length;
            System.arraycopy(fighters, 0, tmp, 0, fighters.length);
            fighters = tmp;
        }

        if (side == 1) {
            for (int i = 0; i < ids[0].length; i++) {
                fighters[i + base] = new Hero2(screen, ids[0][i]);
                fighters[i + base].stats = screen.host.mapData.findMember(ids[0][i]);
                fighters[i + base].applyStartEffects();
                fighters[i + base].refreshMode();
                // Party and enemies start at different x values taken from spawnDelays; y is set
                // by the layout switch below.
                fighters[i + base].setPosition(GameScreen2.spawnDelays[0], 0);
            }
        } else {
            for (int i = 0; i < ids[0].length; i++) {
                int monsterId = ids[0][i];
                int level = ids[1][i];
                // Rows of monster.txt are keyed "0" to "count-1". The loop takes the first row
                // whose column 0 equals the wanted id and reads the flag, actionCount, stat name,
                // parsed array and affinity from fixed columns.
                ConfigReader table = ConfigReader.load("/res/fight/monster.txt");
                Hero2 monster = null;
                int count = table.getInt("count");
                for (int row = 0; row < count; row++) {
                    String[] cols = table.getRow(Integer.toString(row));
                    if (Integer.parseInt(cols[0]) != monsterId) {
                        continue;
                    }
                    monster = new Hero2(screen, cols[2], cols[1], Integer.parseInt(cols[3]) == 1);
                    monster.actionCount = Integer.parseInt(cols[12]);
                    monster.stats = PlayerData.create(monsterId, cols[4], level,
                            (int[]) Assets.parseValue(cols[6]));
                    monster.affinity = Integer.parseInt(cols[5]);
                    // type 3 monsters get doubled stat bonuses
                    if (monster.actionCount != 3) {
                        // Example: a level 10 monster gets 26 in stats 1 to 5, or 36 when its
                        // actionCount is 3; recalculate runs only after all five are set.
                        monster.stats.setStat(1, 0, monster.stats.getLevel() + 16);
                        monster.stats.setStat(2, 0, monster.stats.getLevel() + 16);
                        monster.stats.setStat(5, 0, monster.stats.getLevel() + 16);
                        monster.stats.setStat(3, 0, monster.stats.getLevel() + 16);
                        monster.stats.setStat(4, 0, monster.stats.getLevel() + 16);
                        monster.stats.recalculate();
                    } else {
                        monster.stats.setStat(1, 0, (monster.stats.getLevel() << 1) + 16);
                        monster.stats.setStat(2, 0, (monster.stats.getLevel() << 1) + 16);
                        monster.stats.setStat(5, 0, (monster.stats.getLevel() << 1) + 16);
                        monster.stats.setStat(3, 0, (monster.stats.getLevel() << 1) + 16);
                        monster.stats.setStat(4, 0, (monster.stats.getLevel() << 1) + 16);
                        monster.stats.recalculate();
                    }
                    break;
                }
                fighters[i + base] = monster;
                fighters[i + base].setPosition(GameScreen2.spawnDelays[1], 0);
            }
        }

        // Lays the new batch out vertically. A lone fighter goes to the middle offset and keeps
        // the heroType it was built with. Two or three fighters get offsets 0 to n-1 and a
        // heroType equal to their index in the batch, which later serves as their id in actions
        // and findFighterById. A batch larger than three keeps its spawn positions.
        switch (ids[0].length) {
            case 1:
                fighters[base + 0].setPosition(fighters[base + 0].getSpriteX(),
                        GameScreen2.spawnOffsets[1]);
                break;
            case 2:
            case 3:
                for (int i = 0; i < ids[0].length; i++) {
                    fighters[i + base].setPosition(fighters[base + 0].getSpriteX(),
                            GameScreen2.spawnOffsets[i]);
                    fighters[i + base].heroType = i;
                }
                break;
        }
    }

    final void setupFighters(byte side) {
        if (side == 2) {
            // Enemy ids and levels come from the static enemyTable, which is cleared once it is
            // used, so each encounter consumes it exactly once.
            spawnFighters(side, GameScreen2.enemyTable);
            GameScreen2.enemyTable = null;
        } else {
            // The formation is wrapped as a one-row table, so the party path reads only ids[0].
            spawnFighters(side, new int[][] {
                    screen.host.mapData.getFormation()
            });
        }
    }

    /**
     * Collects the fighters whose side equals group, in fighters order, and expects at least one.
     * Results for groups 1 and 2 are cached on first use, and the same array is returned
     * afterwards.
     */
    final Hero2[] getFightersByGroup(int group) {
        if (partyCache != null && group == 1) {
            return partyCache;
        }
        if (enemyCache != null && group == 2) {
            return enemyCache;
        }
        int[] indices = null;
        for (int i = 0; i < fighters.length; i++) {
            if (fighters[i].side == group) {
                if (indices == null) {
                    indices = new int[] {
                            i
                    };
                } else {
                    indices = Assets.growArray(indices, 1);
                    indices[indices.length - 1] = i;
                }
            }
        }
        Hero2[] result = new Hero2[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = fighters[indices[i]];
        }
        if (partyCache == null && group == 1) {
            partyCache = result;
        }
        if (enemyCache == null && group == 2) {
            enemyCache = result;
        }
        return result;
    }

    /**
     * Mode 2 picks the given group itself, and any other mode picks the opposite one; for example,
     * group 1 with mode 1 yields the enemies.
     */
    final Hero2[] getTargetGroup(int group, int mode) {
        if (mode == 2) {
            if (group == 1) {
                return getFightersByGroup(1);
            }
            return getFightersByGroup(2);
        }
        if (group == 1) {
            return getFightersByGroup(2);
        }
        return getFightersByGroup(1);
    }

    /**
     * Drops fighters in mode 4 (down) and keeps the rest in order. Returns null, not an empty
     * array, when none is left; runBattleStep uses that null to detect a win or a loss.
     */
    final Hero2[] getAliveFighters(int group, int mode) {
        Hero2[] candidates = getTargetGroup(group, mode);
        Hero2[] result = null;
        int[] aliveIndices = null;
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].mode != 4) {
                if (aliveIndices == null) {
                    aliveIndices = new int[] {
                            i
                    };
                } else {
                    aliveIndices = Assets.growArray(aliveIndices, 1);
                    aliveIndices[aliveIndices.length - 1] = i;
                }
            }
        }
        if (aliveIndices != null) {
            result = new Hero2[aliveIndices.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = candidates[aliveIndices[i]];
            }
        }
        return result;
    }

    /**
     * Searches only the given group and matches on heroType, the index set at spawn; returns null
     * when no fighter has it.
     */
    final Hero2 findFighterById(int group, int id) {
        Hero2[] candidates = getTargetGroup(group, 2);
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].heroType == id) {
                return candidates[i];
            }
        }
        return null;
    }

    /**
     * Targets are drawn from the living fighters chosen as in getTargetGroup, so at least one must
     * be alive. Type 1 returns one target, type 2 two and type 3 all of them; any other type
     * returns null.
     */
    final Hero2[] selectTargets(int group, int side, int preferred, int type) {
        Hero2[] pool = getAliveFighters(group, side);
        switch (type) {
            case 1: {
                Hero2[] targets = new Hero2[1];
                // The last living fighter whose heroType equals preferred is kept; when none
                // matches, a random living one is taken.
                for (int i = 0; i < pool.length; i++) {
                    if (pool[i].heroType == preferred) {
                        targets[0] = pool[i];
                    }
                }
                if (targets[0] == null) {
                    targets[0] = pool[Assets.randomBetween(0, pool.length - 1)];
                }
                return targets;
            }
            case 3:
                return pool;
            case 2:
                // Here preferred is an index into the living pool. With more than two alive, the
                // second target is redrawn from indices 0 to 2 until it differs from preferred.
                // With two or fewer alive, all of them are hit.
                if (pool.length > 2) {
                    Hero2[] targets = new Hero2[2];
                    targets[0] = pool[preferred];
                    int pick;
                    while ((pick = Assets.randomBetween(0, 2)) == preferred) {
                    }
                    targets[1] = pool[pick];
                    return targets;
                }
                return pool;
        }
        return null;
    }

    /**
     * Plays battle actions while the screen is not paused. Each pass first checks whether the
     * battle is over and then plays at most one action; only a downed actor's skipped turn loops
     * again straight away.
     */
    final void runBattleStep() {
        while (!screen.paused) {
            // With group 1, mode 2 gives the party and mode 1 gives the enemies. When enemies is
            // null, every enemy is down, and the win branch runs.
            Hero2[] party = getAliveFighters(1, 2);
            Hero2[] enemies = getAliveFighters(1, 1);

            if (party == null || enemies == null) {
                // The end-of-battle dialog waits until the damage numbers on screen are gone;
                // until then the method returns, and a later call retries.
                if (screen.damageNumbers != null) {
                    return;
                }
                if (enemies == null) {
                    screen.pendingAction = 3;
                    if (rewardsEnabled) {
                        Vector log = new Vector(4, 1);
                        log.addElement("\u6218\u6597\u80dc\u5229\uff01");
                        Hero2[] killedEnemies = getFightersByGroup(2);
                        // The enemy with the highest actionCount sets the reward scale, and the
                        // first one wins a tie. Its level gives baseExp, and once that enemy lies
                        // past the first slot, a rise in level from one enemy to the next also
                        // updates baseExp.
                        int bestAction = 0;
                        int baseExp = killedEnemies[0].stats.getLevel();
                        int bestScore = killedEnemies[0].actionCount;
                        for (int i = 0; i < killedEnemies.length - 1; i++) {
                            if (bestScore < killedEnemies[i + 1].actionCount) {
                                bestAction = i + 1;
                                bestScore = killedEnemies[i + 1].actionCount;
                                baseExp = killedEnemies[i + 1].stats.getLevel();
                            }
                            if (bestAction != 0
                                    && killedEnemies[i].stats.getLevel() < killedEnemies[i + 1].stats.getLevel()) {
                                baseExp = killedEnemies[i + 1].stats.getLevel();
                            }
                        }
                        // Example: three enemies whose best actionCount is 2 at level 5, with
                        // startLevel 1, add 2*10*5*3*1 = 300.
                        screen.host.getInventory().addWeight(
                                bestScore * 10 * baseExp * killedEnemies.length
                                        * GameEngine.startLevel);
                        Hero2[] allies = getFightersByGroup(1);
                        // Example: with the same enemies and gameMode 1, totalExp is 2*60*5*3*1 =
                        // 1800, and three allies get 1800/3 = 600 each by integer division. A lone
                        // ally gets the whole amount under a different message.
                        int totalExp = bestScore * 60 * baseExp * killedEnemies.length
                                * GameEngine.gameMode;
                        if (allies.length < 2) {
                            log.addElement("\u83b7\u5f97" + (totalExp / allies.length)
                                    + "\u7ecf\u9a8c");
                        } else {
                            log.addElement("\u6bcf\u4eba\u83b7\u5f97" + (totalExp / allies.length)
                                    + "\u7ecf\u9a8c");
                        }
                        for (int i = 0; i < allies.length; i++) {
                            String displayName = allies[i].stats.name;
                            // One stats name is swapped for another before it is written to the
                            // log.
                            if (displayName.equals("\u53f6\u98de")) {
                                displayName = "\u5510\u6587";
                            }
                            // A notice is logged when the member's level is at or above
                            // GameEngine.volume, unless that value is 70. levelUp runs either way,
                            // and a message is added only when it reports a level gained.
                            if (allies[i].stats.getLevel() >= GameEngine.volume
                                    && GameEngine.volume != 70) {
                                log.addElement("\u63d0\u793a\uff1a" + displayName + "\u5df2\u7ecf\u8fbe\u5230\u7b49\u7ea7\u6781\u9650\u3002");
                            }
                            if (allies[i].stats.levelUp(totalExp / allies.length)) {
                                log.addElement(displayName + "\u5347\u5230\u4e86"
                                        + allies[i].stats.getLevel() + "\u7ea7");
                            }
                        }
                        if (Assets.chance(20 * GameEngine.maxLevel)) {
                            int dropA = Assets.randomBetween(0, 5);
                            int dropB = Assets.randomBetween(0, 4);
                            if (Assets.chance(3 * GameEngine.maxLevel)) {}
                        }
                        {
                            int[] savedHp = new int[enemyCache.length];
                            for (int i = 0; i < savedHp.length; i++) {
                                savedHp[i] = enemyCache[i].stats.getHp();
                            }
                        }
                        {
                            // The collected lines are shown as one dialog, and the screen is
                            // paused so the battle loop stops until the dialog is handled.
                            String[] messages = new String[log.size()];
                            for (int i = 0; i < messages.length; i++) {
                                messages[i] = (String) log.elementAt(i);
                            }
                            screen.showDialog(messages);
                            screen.paused = true;
                        }
                    } else {
                        screen.showDialog(new String[] {
                                "\u6218\u6597\u80dc\u5229"
                        });
                        screen.paused = true;
                    }
                } else {
                    // A defeat counts as a round, sets pendingAction 2 and leaves the screen
                    // unpaused.
                    round++;
                    screen.pendingAction = 2;
                    screen.showDialog(new String[] {
                            "\u6218\u6597\u5931\u8d25\uff01"
                    });
                }
                break;
            }

            // Each actions row supplies the actor's side as the group and its heroType as the id.
            if (actionIndex < actions.length) {
                Hero2 actor = findFighterById(actions[actionIndex][0],
                        actions[actionIndex][2]);
                if (actor.mode == 4) {
                    actionIndex++;
                    screen.paused = false;
                    continue;
                } else {
                    // update returns false while the action is still running; the index then stays
                    // put, so the same action resumes on the next call. Once the action is done, a
                    // state[1] of -1 leaves the screen unpaused so the next action can start on
                    // the next call, and any other value pauses it.
                    if (actor.update()) {
                        actionIndex++;
                        if (actor.state[1] == -1) {
                            screen.paused = false;
                        } else {
                            screen.paused = true;
                        }
                    } else {
                        return;
                    }
                }
            } else if (screen.damageNumbers == null) {
                resetBattle();
            }
            break;
        }
    }

    /**
     * Starts a new round and requires partyCache to be built. It clears the party's target and
     * busy flags, zeroes all four state values of every fighter and ticks their effects. It then
     * hands the menu to the first able party member and enables input again.
     */
    private void resetBattle() {
        actionIndex = 0;
        round++;
        for (int i = 0; i < partyCache.length; i++) {
            partyCache[i].target = null;
            partyCache[i].busy = false;
        }
        for (int i = 0; i < fighters.length; i++) {
            fighters[i].state[0] = 0;
            fighters[i].state[1] = 0;
            fighters[i].state[2] = 0;
            fighters[i].state[3] = 0;
            if (fighters[i].effects != null) {
                for (int j = 0; j < fighters[i].effects.size(); j++) {
                    Projectile proj = (Projectile) fighters[i].effects.elementAt(j);
                    // An effect with turns -1 never expires. Any other value counts down once
                    // per round, and the effect is removed when it reaches 0; j-- makes up for the
                    // element that the removal shifts out.
                    if (proj.turns != -1) {
                        proj.turns--;
                    }
                    if (proj.turns == 0) {
                        fighters[i].removeEffect(proj);
                        j--;
                    }
                }
            }
        }
        screen.showWindow(10, 0);
        // Starting nextActor from -1 yields the first party member who is not down; state[3] was
        // just zeroed, so the round opens with command input.
        screen.mainMenu.cursor = nextActor(partyCache, -1);
        int targetIndex = 0;
        Hero2 current = partyCache[screen.mainMenu.cursor];
        if (current.filteredMoves != null) {
            // The menu cursor starts at the second value of the member's first filtered move, or
            // at 0 when it has none.
            targetIndex = ((int[]) current.filteredMoves.elementAt(0))[1];
        }
        screen.mainMenu.setMenuCursor(targetIndex);
        GameScreen.setInputEnabled(true);
    }

    /**
     * Moves command input to the party member after current, stepping over downed members and
     * wrapping to 0. A current at or past the end clamps to the last member. When the chosen
     * member's state[3] is positive, the party's turn is over: enemies pick their moves, the
     * actions table is rebuilt and -1 is returned.
     */
    final int nextActor(Hero2[] party, int current) {
        current++;
        int newIndex;
        if (current < party.length) {
            int pick = current;
            while (pick < party.length && party[pick].mode == 4) {
                pick = (pick + 1) % party.length;
            }
            newIndex = pick;
        } else {
            newIndex = party.length - 1;
        }

        if ((party[newIndex].state == null || party[newIndex].state[3] <= 0)
                && newIndex < party.length) {
            return newIndex;
        }

        screen.mainMenu.reset();
        screen.state = 0;
        newIndex = -1;

        // Each enemy targets a random party index. Half of the time, if it has skills, it picks a
        // random skill instead of a plain attack (kind 0), and a kind 2 skill retargets a random
        // member of the enemy side.
        for (int i = 0; i < enemyCache.length; i++) {
            int target = Assets.randomBetween(0, getTargetGroup(2, 1).length - 1);
            if (enemyCache[i].stats.skills != null && Assets.chance(50)) {
                int skillIdx = Assets.randomBetween(0, enemyCache[i].stats.skills.length - 1);
                Skill sk = enemyCache[i].stats.skills[skillIdx];
                if (sk.kind == 2) {
                    target = Assets.randomBetween(0, getFightersByGroup(2).length - 1);
                }
                enemyCache[i].setState(target, sk.kind, sk.itemId);
            } else {
                enemyCache[i].setState(target, 0, 0);
            }
        }

        // Both branches build one row per fighter and order the rows by speed, highest first, with
        // an exchange sort. The second branch reuses the existing array, so it expects the same
        // fighter count. Example: speeds 5, 9, 7 end up ordered 9, 7, 5.
        if (actions == null) {
            actions = new int[fighters.length][];
            for (int i = 0; i < fighters.length; i++) {
                actions[i] = new int[] {
                        fighters[i].side,
                        fighters[i].stats.getSpeed(),
                        fighters[i].heroType, 0
                };
            }
            int[] tmp;
            for (int i = 0; i < actions.length; i++) {
                for (int j = actions.length - 1; j > i; j--) {
                    if (actions[i][1] < actions[j][1]) {
                        tmp = actions[i];
                        actions[i] = actions[j];
                        actions[j] = tmp;
                    }
                }
            }
        } else {
            for (int i = 0; i < fighters.length; i++) {
                actions[i] = new int[] {
                        fighters[i].side,
                        fighters[i].stats.getSpeed(),
                        fighters[i].heroType, 0
                };
            }
            int[] tmp;
            for (int i = 0; i < actions.length; i++) {
                for (int j = actions.length - 1; j > i; j--) {
                    if (actions[i][1] < actions[j][1]) {
                        tmp = actions[i];
                        actions[i] = actions[j];
                        actions[j] = tmp;
                    }
                }
            }
        }
        return newIndex;
    }

    /**
     * Steps from current with Assets.cycleIndex and recurses past members in mode 4 until it lands
     * on one that is not down.
     */
    final int pickActor(Hero2[] party, int current, int spread) {
        int idx = Assets.cycleIndex(current, party.length, spread);
        if (party[idx].mode == 4) {
            idx = pickActor(party, idx, spread);
        }
        return idx;
    }

    /**
     * Closes a battle for the party. Members at 0 HP are revived with revive(1), and every effect
     * has turns set to 0 and gets one applyTo call before the list is emptied. Energy and the temp
     * HP, attack and defense values are zeroed, and skills that qualify are upgraded.
     */
    final void clearStatusEffects() {
        for (int i = 0; i < partyCache.length; i++) {
            if (partyCache[i].stats.getHp() == 0) {
                partyCache[i].stats.revive(1);
            }
        }
        Hero2[] heroes = getFightersByGroup(1);
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].effects != null) {
                for (int j = 0; j < heroes[i].effects.size(); j++) {
                    Projectile proj = (Projectile) heroes[i].effects.elementAt(j);
                    proj.turns = 0;
                    proj.applyTo(heroes[i]);
                }
                heroes[i].effects.removeAllElements();
            }
            heroes[i].stats.energy = 0;
            heroes[i].stats.tempHp = 0;
            heroes[i].stats.tempAttack = 0;
            heroes[i].stats.tempDefense = 0;
            Skill[] skills = heroes[i].stats.skills;
            if (skills != null) {
                for (int j = 0; j < skills.length; j++) {
                    Skill sk = skills[j];
                    Skill upgrade = null;
                    // A skill upgrades when upgradeId is nonzero and speedFactor has reached
                    // hitCount. The replacement is a fresh copy with speedFactor 0, and every
                    // skillIds entry holding the old itemId is switched to the new one.
                    if (sk.upgradeId != 0 && sk.speedFactor >= sk.hitCount) {
                        upgrade = Inventory.findSkill(sk.upgradeId).copyWithDescription(0);
                    }
                    if (upgrade != null) {
                        for (int k = 0; k < heroes[i].stats.skillIds.length; k++) {
                            if (heroes[i].stats.skillIds[k] == skills[j].itemId) {
                                heroes[i].stats.skillIds[k] = upgrade.itemId;
                            }
                        }
                        skills[j] = null;
                        skills[j] = upgrade;
                    }
                }
            }
        }
    }

    /**
     * Drops every array and the screen reference and asks for garbage collection; the manager
     * cannot be used after this.
     */
    final void releaseCaches() {
        fighters = null;
        partyCache = null;
        enemyCache = null;
        actions = null;
        screen = null;
        System.gc();
    }
}
