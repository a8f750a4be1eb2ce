/*
 * Describes a combat skill on top of Item: its range, element, cost, power and upgrade path.
 * calcDamage turns a character's attack and intellect into an amount scaled by baseValue and rank.
 * copyWithDescription makes a new Skill with a composed info text, and BattleManager uses it when
 * swapping a skill for its upgrade.
 */
package com;

import unnamed.PlayerData;

public final class Skill extends Item {
    public int[][] effects;
    /**
     * Values 0, 1 and 2 each get a label in copyWithDescription; any other value prints none.
     */
    int range;
    int targetCount;
    public int element;
    public int slot;
    public int baseValue;
    /**
     * BattleManager.clearStatusEffects upgrades the skill once speedFactor reaches this value.
     */
    int hitCount;
    public int speedFactor;
    /**
     * 0 means the skill has no upgrade.
     */
    public int upgradeId;
    public int spiritCost;
    /**
     * What an ally skill restores: with kind 2 a nonzero value heals by calcDamage; with kind 3, 0
     * restores HP and -1 MP.
     */
    public int restores;
    /**
     * Values 1 to 3 select a rank label. At 0 or below, getTargetCount returns 0 and calcDamage
     * returns just baseValue.
     */
    int rank;

    {
        range = 0;
        element = 0;
    }

    public final int getTargetCount() {
        // The target count holds only when rank is positive.
        if (rank <= 0) {
            return 0;
        }
        return targetCount;
    }

    /**
     * Example: attack 50 and intellect 20 give atk 120; with baseValue 30 and rank 2, raw is 7200,
     * and the result is 30 + 7200/1500 = 34.
     */
    public final int calcDamage(PlayerData d) {
        int atk = (d.getAttack() << 1) + d.getIntellect();
        int raw = atk * baseValue * rank;
        return baseValue + raw / 1500;
    }

    /**
     * Builds a new Skill whose description starts with lines for name and rank, range, element,
     * spirit cost and any positive base value, followed by this skill's own description. Most
     * fields are copied as they are, speedFactor is replaced by the argument, and the effects
     * array is shared, not copied.
     */
    public final Skill copyWithDescription(int speed) {
        Skill result = new Skill();
        result.itemId = itemId;
        result.name = name;
        result.kind = kind;
        StringBuffer buf = new StringBuffer();
        String rankStr;
        switch (rank) {
            case 1:
                rankStr = "\u521d\u7ea7";
                break;
            case 2:
                rankStr = "\u4e2d\u7ea7";
                break;
            case 3:
                rankStr = "\u9ad8\u7ea7";
                break;
            default:
                rankStr = "";
                break;
        }
        buf.append(name).append("(").append(rankStr).append(")").append("\uff1a\n");
        String rangeStr;
        switch (range) {
            case 0:
                rangeStr = "\u5355\u4f53\u3002";
                break;
            case 1:
                rangeStr = "\u53cc\u4f53\u3002";
                break;
            case 2:
                rangeStr = "\u5168\u4f53\u3002";
                break;
            default:
                rangeStr = "";
                break;
        }
        buf.append("\u8303\u56f4:").append(rangeStr).append("\n");
        String elemStr;
        switch (element) {
            // Element 4 and any value outside 1 to 3 print the same label.
            case 4:
                elemStr = "\u5143\u7d20\uff1a\u65e0\u3002";
                break;
            case 1:
                elemStr = "\u5143\u7d20\uff1a\u81ea\u7136\u7cfb\u3002";
                break;
            case 3:
                elemStr = "\u5143\u7d20\uff1a\u706b\u7cfb\u3002";
                break;
            case 2:
                elemStr = "\u5143\u7d20\uff1a\u6c34\u7cfb\u3002";
                break;
            default:
                elemStr = "\u5143\u7d20\uff1a\u65e0\u3002";
                break;
        }
        buf.append("\u6280\u80fd").append(elemStr).append("\n");
        buf.append("\u6d88\u8017\u7075\u529b:").append(spiritCost).append("\n");
        if (baseValue > 0) {
            buf.append("\u57fa\u672c\u6548\u679c\u503c:").append(baseValue).append("\n");
        }
        buf.append(description);
        result.description = buf.toString();
        result.element = element;
        result.quality = quality;
        result.color = color;
        result.effects = effects;
        result.rank = rank;
        result.spiritCost = spiritCost;
        result.baseValue = baseValue;
        result.speedFactor = speed;
        result.hitCount = hitCount;
        result.range = range;
        result.targetCount = targetCount;
        result.upgradeId = upgradeId;
        result.restores = restores;
        result.slot = slot;
        result.range = range;
        return result;
    }
}
