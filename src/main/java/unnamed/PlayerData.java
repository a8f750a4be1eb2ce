package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.Equipment;
import com.GameEngine;
import com.Inventory;
import com.Skill;

/**
 * The stats of a party member or of a battle fighter: level and experience, five base
 * attributes (stat points) with the battle values derived from them, current HP and MP, skills
 * and lasting buffs.
 *
 * Attributes are numbered 1..5 as getStat/setStat take them; kind 0 is the base value and kinds
 * 2..4 the values derived from it, as the stat-point page shows them: 1 gives max HP (kind 3,
 * 11 a point), 2 max MP (kind 3, 13 a point), 3 attack (kind 2, 4 a point plus attribute 4), 4
 * defence (kind 2, 4 a point), 5 crit (kind 4, 3/20 a point) and speed (kind 2, computeSpeed).
 * A new member of level L starts with L + 16 in each attribute; each level adds 1 to each and
 * POINTS_PER_LEVEL free points.
 *
 * attack, defense, agility and luck hold the changes battle effects make (Projectile.applyTo
 * adds to them and takes them back when the effect ends); tempHp, energy, tempAttack and
 * tempDefense are further battle bonuses to max HP, max MP, attack and defence. All are 0 outside
 * a battle, and the getters add them to the values derived from the attributes.
 */
public final class PlayerData {
	/** Free points a level brings. */
	public static final int POINTS_PER_LEVEL = 2;

	public int id;
	public String name;
	/** A value story checks compare with (SwitchPoint's tao requirement). */
	public int status;
	public int attack;
	public int defense;
	public int agility;
	public int luck;
	public int energy;
	public int tempHp;
	public int tempAttack;
	public int tempDefense;
	/** Ids of the skills, and the skills built from them (null when there are none). */
	public int[] skillIds;
	public Skill[] skills;
	/** Lasting effects, each {effect template id, value}, applied at the start of every battle. */
	public Vector buffs;

	private int level = 1;
	/** Experience gathered in total. */
	private int exp;
	/** Free points not yet spent on attributes. */
	private int points;
	private int[] base = new int[5];
	private int hp;
	private int mp;
	/** Equipped items, one slot per Equipment.slot. */
	private Equipment[] equipSlots = new Equipment[6];

	/**
	 * A member of the given level, HP and MP full. Skill ids the skill table does not know are
	 * dropped from skills.
	 */
	public static PlayerData create(int id, String name, int level, int[] skillIds) {
		PlayerData data = new PlayerData();
		data.id = id;
		data.name = name;
		data.level = level;
		// Experience starts at the threshold of the starting level, so levelUp counts on from
		// there.
		data.exp = expForLevel(level);
		for (int i = 0; i < data.base.length; i++) {
			data.base[i] = level + 16;
		}
		data.skillIds = skillIds;
		data.buildSkills();
		// Runs after base is set, so HP and MP fill to the maxima of the new attributes.
		data.recalculate();
		return data;
	}

	/**
	 * A party member at level 1. The name is the one DialogScreen shows for that speaker id, except
	 * the hero (10), whose stored name 叶飞 is shown as 唐文.
	 */
	public static PlayerData createPlayer(int id) {
		String name;
		switch (id) {
			case 10:
				name = "\u53f6\u98de";
				break;
			case 20:
				name = "\u83ab\u51e1\u548c\u5c1a";
				break;
			case 23:
				name = "\u83b2\u7476";
				break;
			default:
				name = "";
				break;
		}
		// Ids not listed here get an empty name; new members start with no skills.
		return create(id, name, 1, null);
	}

	/** Total experience that level needs: 0 for level 1, then 100, 300, 600... */
	public static int expForLevel(int level) {
		// Going from level L - 1 to L costs 100 * (L - 1). The result exceeds int range above
		// level 6553.
		return 50 * level * (level - 1);
	}

	/**
	 * Speed from attributes 5, 3 and 2 (the stat-point page's last derived value).
	 */
	public static int computeSpeed(int stat5, int stat3, int stat2) {
		// Example: 20, 20 and 20 give (40 + 20 + 20) / 4 = 20.
		return ((stat5 << 1) + stat3 + stat2) / 4;
	}

	/**
	 * skills can end up shorter than skillIds, so their indexes need not match. skills stays null
	 * when no id is found.
	 */
	private void buildSkills() {
		skills = null;
		if (skillIds == null) {
			return;
		}
		for (int i = 0; i < skillIds.length; i++) {
			Skill skill = Inventory.findSkill(skillIds[i]);
			if (skill == null) {
				continue;
			}
			Skill[] grown = new Skill[skills == null ? 1 : skills.length + 1];
			if (skills != null) {
				System.arraycopy(skills, 0, grown, 0, skills.length);
			}
			grown[grown.length - 1] = skill.copyWithDescription(0);
			skills = grown;
		}
	}

	/** The skill with that id, or null. */
	public Skill getSkill(int skillId) {
		if (skills != null) {
			for (int i = 0; i < skills.length; i++) {
				if (skills[i] != null && skills[i].itemId == skillId) {
					return skills[i];
				}
			}
		}
		return null;
	}

	/**
	 * Attribute 1..5: kind 0 is the base value, kinds 2..4 the derived ones listed in the class
	 * comment; any other pair is 0.
	 */
	public int getStat(int attribute, int kind) {
		if (kind == 0) {
			// attribute must be 1..5.
			return base[attribute - 1];
		}
		// The key is attribute * 10 + kind, so (3, 2) is 32. With every base at 17: max HP 187,
		// max MP 221, attack 85, defence 68, speed 17, crit 2.
		switch (attribute * 10 + kind) {
			case 13:
				return base[0] * 11;
			case 23:
				return base[1] * 13;
			case 32:
				return (base[2] << 2) + base[3];
			case 42:
				return base[3] << 2;
			case 52:
				return computeSpeed(base[4], base[2], base[1]);
			case 54:
				return base[4] * 3 / 20;
			default:
				return 0;
		}
	}

	/**
	 * Sets a base value (kind 0); derived kinds follow from it. HP and MP are cut to the new
	 * maxima.
	 */
	public void setStat(int attribute, int kind, int value) {
		if (kind == 0) {
			// Other kinds are ignored.
			base[attribute - 1] = value;
			// Only lowers HP and MP to the new maxima; a higher maximum does not refill them.
			clampPools();
		}
	}

	/** Free points left to spend. */
	public int getMaxPoints() {
		return points;
	}

	/** What is left after spending points on the stat-point page. */
	public void resetPoints(int left) {
		points = left;
	}

	/** Fills HP and MP to the maxima of the current attributes. */
	public void recalculate() {
		hp = getMaxHp();
		mp = getMaxMp();
	}

	/** Sets HP (up to the maximum) and fills MP. */
	public void restore(int newHp) {
		// Unlike recalculate, HP is not filled to the maximum.
		hp = Math.min(newHp, getMaxHp());
		mp = getMaxMp();
	}

	/** A fallen member gets up with that HP. */
	public void revive(int newHp) {
		hp = Math.min(newHp, getMaxHp());
	}

	/** Negative amounts are damage and positive ones healing; HP stays within 0..max. */
	public void takeDamage(int amount) {
		hp = clamp(hp + amount, getMaxHp());
	}

	/** Negative amounts pay MP (a skill's spirit cost) and positive ones restore it. */
	public void spendEnergy(int amount) {
		mp = clamp(mp + amount, getMaxMp());
	}

	/**
	 * Adds experience and raises the level while the total reaches the next threshold, up to the
	 * level limit GameEngine.volume. True when the level rose.
	 */
	public boolean levelUp(int gained) {
		exp += gained;
		boolean raised = false;
		// A large gain can pass several levels in one call. Experience beyond the limit level is
		// kept. HP and MP are not refilled.
		while (level < GameEngine.volume && exp >= expForLevel(level + 1)) {
			level++;
			for (int i = 0; i < base.length; i++) {
				base[i]++;
			}
			points += POINTS_PER_LEVEL;
			raised = true;
		}
		return raised;
	}

	private static int clamp(int value, int max) {
		return value < 0 ? 0 : value > max ? max : value;
	}

	private void clampPools() {
		hp = clamp(hp, getMaxHp());
		mp = clamp(mp, getMaxMp());
	}

	public int getLevel() {
		return level;
	}

	/** Total experience. */
	public int getExp() {
		return exp;
	}

	/** Total experience the next level needs (shown beside getExp on the status page). */
	public int getNextLevelExp() {
		return expForLevel(level + 1);
	}

	public int getHp() {
		return hp;
	}

	public int getMaxHp() {
		return getStat(1, 3) + tempHp;
	}

	public int getMp() {
		return mp;
	}

	public int getMaxMp() {
		return getStat(2, 3) + energy;
	}

	/** MP available for skills. */
	public int getSpirit() {
		return mp;
	}

	public int getAttack() {
		return getStat(3, 2) + attack + tempAttack;
	}

	public int getDefense() {
		return getStat(4, 2) + defense + tempDefense;
	}

	/** Twice attribute 5. */
	public int getAgility() {
		// Example: attribute 5 at 20 gives 40 before battle changes.
		return (base[4] << 1) + agility;
	}

	/** Dodge chance in percent: a quarter of attribute 5. */
	public int getLuck() {
		// Example: attribute 5 at 20 gives 5.
		return (base[4] >> 2) + luck;
	}

	public int getSpeed() {
		return getStat(5, 2);
	}

	/** Critical chance in percent. */
	public int getCrit() {
		return getStat(5, 4);
	}

	/** Spell power: twice attribute 2. */
	public int getIntellect() {
		return base[1] << 1;
	}

	/** Spell guard, from attributes 4 and 5; with intellect it sets the chance to evade a spell. */
	public int getSpellGuard() {
		return base[3] + base[4];
	}

	public Equipment[] getEquipSlots() {
		return equipSlots;
	}

	/** Saves what read restores; equipment is not saved. */
	public static void write(DataOutputStream out, PlayerData data) throws IOException {
		out.writeInt(data.id);
		out.writeUTF(data.name == null ? "" : data.name);
		out.writeInt(data.level);
		out.writeInt(data.exp);
		out.writeInt(data.points);
		for (int i = 0; i < data.base.length; i++) {
			out.writeInt(data.base[i]);
		}
		out.writeInt(data.hp);
		out.writeInt(data.mp);
		out.writeInt(data.status);
		// The count is a single byte, so -1 (null) up to 127 skills fit.
		out.writeByte(data.skillIds == null ? -1 : data.skillIds.length);
		for (int i = 0; data.skillIds != null && i < data.skillIds.length; i++) {
			out.writeInt(data.skillIds[i]);
		}
		int buffCount = data.buffs == null ? 0 : data.buffs.size();
		// The buff count is also a single byte.
		out.writeByte(buffCount);
		for (int i = 0; i < buffCount; i++) {
			int[] buff = (int[]) data.buffs.elementAt(i);
			out.writeInt(buff[0]);
			out.writeInt(buff[1]);
		}
	}

	public static void read(DataInputStream in, PlayerData data) throws IOException {
		data.id = in.readInt();
		data.name = in.readUTF();
		data.level = in.readInt();
		data.exp = in.readInt();
		data.points = in.readInt();
		for (int i = 0; i < data.base.length; i++) {
			data.base[i] = in.readInt();
		}
		// HP and MP come back as saved, without being clamped to the maxima.
		data.hp = in.readInt();
		data.mp = in.readInt();
		data.status = in.readInt();
		int skillCount = in.readByte();
		// -1 gives null skillIds, and the loop then runs zero times.
		data.skillIds = skillCount < 0 ? null : new int[skillCount];
		for (int i = 0; i < skillCount; i++) {
			data.skillIds[i] = in.readInt();
		}
		// skills is rebuilt from the ids just read.
		data.buildSkills();
		int buffCount = in.readByte();
		// With a count of 0, buffs stays null, as it was before saving.
		data.buffs = null;
		for (int i = 0; i < buffCount; i++) {
			if (data.buffs == null) {
				data.buffs = new Vector(1, 1);
			}
			// Java evaluates arguments left to right, so the template id is read before the value.
			data.buffs.addElement(new int[]{in.readInt(), in.readInt()});
		}
	}
}
