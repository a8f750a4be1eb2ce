/*
 * Keeps the player's items in static tables of item records plus a skill table, and in
 * per-instance slot vectors for equipment. loadData fills the medicine and skill tables from data
 * files and sets the other tables to null, so lookups in those return null until something else
 * fills them. Stackable kinds 0, 2 and 3 keep their stock in the count field of the shared table
 * record, changed through changeCount, so every Inventory instance sees the same counts.
 * Equipment, kind 1, is stored as five-int records per slot. The listing methods rebuild item
 * objects from those counts or records, and release drops both the tables and the slots.
 */
package com;

import java.util.Vector;

import unnamed.Assets;
import unnamed.ConfigReader;

/**
 * 背包类，存储各种物品
 */
public final class Inventory {
    /**
     * Six vectors indexed by an equipment's slot number. Each element is an int[5] record {itemId,
     * forgeLevel, effectType, plusLevel, enhancePercent}, and a slot stays null until its first
     * item is added.
     */
    private Vector[] slots;
    /**
     * The tables are static, so all instances share them and the counts stored in their records;
     * constructing a new Inventory reloads the skill and medicine tables and resets the rest.
     */
    private static Equipment[] equipments;
    private static Hero[] medicines;
    private static BuffSkill[] materials;
    private static Skill[] skills;
    private static PassiveSkill[] weapons;

    private int weight;


    public Inventory() {
        loadData();
    }

    public Inventory(GameEngine parent) {
        loadData();
    }

    /**
     * The medicine and skill tables are loaded from data; other tables are cleared. Each medicine
     * row has eleven columns in the order read below, and row keys run from "0" to count minus 1.
     */
    private void loadData() {
        skills = loadSkills();
        weapons = null;
        int count;
        ConfigReader config = ConfigReader.load("/res/data/medicine.txt");
        Hero[] supplies = new Hero[count = config.getInt("count")];
        for (int jTmp = 0; jTmp < count; jTmp++) {
            String[] value = config.getRow(Integer.toString(jTmp));
            Hero drug;
            (drug = new Hero()).itemId = Integer.parseInt(value[0]);
            drug.name = value[1];
            drug.description = value[2];
            drug.bonusAttack = Integer.parseInt(value[3]);
            drug.level = Integer.parseInt(value[4]);
            drug.range = Integer.parseInt(value[5]);
            // Kind 0 sends these records to the medicine branch in addItem, listItems, findItem
            // and removeItem.
            drug.kind = 0;
            drug.bonusSpeed = Integer.parseInt(value[6]);
            drug.bonusHp = Integer.parseInt(value[7]);
            // Byte.parseByte throws NumberFormatException for text outside -128..127, which stops
            // the load.
            drug.quality = Byte.parseByte(value[8]);
            drug.cooldown = Byte.parseByte(value[9]);
            drug.bonusDefense = Integer.parseInt(value[10]);
            supplies[jTmp] = drug;
        }
        config.close();
        Runtime.getRuntime().gc();
        // The shared medicine table is replaced only after every row has parsed, so a failing row
        // leaves the previous table in place; the skill table was already replaced above.
        medicines = supplies;
        materials = null;
        equipments = null;
        // Every load also replaces all six equipment slots with empty ones.
        this.slots = new Vector[6];
    }

    /**
     * Checks capacity first and stores afterwards. Equipment (kind 1) is refused once the number
     * of records in all slots plus count would reach 1270. Stackable kinds are refused when the
     * passed item's count plus count exceeds 99; for a record from findItem that is the stored
     * stock, so 95 in stock plus 5 gives 100 and returns false. A kind outside 0..3 passes both
     * switches and returns true with nothing stored.
     */
    public final boolean addItem(Skill2 item, int count) {
        switch (item.kind) {
            case 1:
                int nTmp = 0;
                for (int iTmp = 0; iTmp < this.slots.length; iTmp++) {
                    if (this.slots[iTmp] != null) {
                        nTmp = nTmp + this.slots[iTmp].size();
                    }
                }
                // Count only affects this limit check: the store below adds exactly one record for
                // equipment.
                if (((nTmp + count)) >= 1270) {
                    return false;
                }
                break;
            case 0:
            case 2:
            case 3:
                if ((item.count + count) > 99) {
                    return false;
                }
                break;
        }
        switch (item.kind) {
            case 0:
                // Adds count to every table record with this id; the passed object changes only if
                // it is that table record.
                changeCount(medicines, item.itemId, count);
                break;
            case 1:
                Equipment equip;
                // Snapshots the five values into a new array, so later changes to the Equipment
                // object do not alter the stored record.
                int[] data = {(equip = (Equipment) item).itemId, equip.forgeLevel, equip.effectType, equip.plusLevel, equip.enhancePercent};
                // The slot vector is created on its first item; equip.slot must lie in 0..5 or the
                // array access throws.
                if (this.slots[equip.slot] == null) {
                    this.slots[equip.slot] = new Vector<>(1, 1);
                    this.slots[equip.slot].addElement(data);
                } else {
                    this.slots[equip.slot].addElement(data);
                }
                break;
            case 2:
                changeCount(weapons, item.itemId, count);
                break;
            case 3:
                changeCount(materials, item.itemId, count);
                break;
        }
        return true;
    }

    /**
     * Adds one of the table's item of that kind; false while that kind's table holds no such item
     * (the equipment and material tables are not loaded).
     */
    public final boolean addDefaultItem(int id, int type, int tier) {
        // Looks the id up in the table chosen by type, with the same numbering as findItem, and
        // adds that shared record with count 1.
        Skill2 item = findItem(type, id);
        return item != null && addItem(item, 1);
    }

    public final boolean addEquipment(int id, int slot, int level, int type, int plus, int enhance) {
        // Passes the Equipment returned by Equipment.create to addItem with count 1, so it becomes
        // one slot record.
        return addItem(Equipment.create(id, slot, level, type, plus, enhance), 1);
    }

    /**
     * Applies step to every record whose itemId matches, not only the first. No bound is applied
     * here; removeItem only calls it with -1 while the count is positive.
     */
    private final void changeCount(Skill2[] data, int id, int step) {
        for (int iTmp = 0; iTmp < data.length; iTmp++) {
            if (data[iTmp].itemId == id) {
                data[iTmp].count += step;
            }
        }
    }

    /**
     * Counts records in one slot that match all five values; identical records are counted
     * separately, so two equal ones give 2. A slot that has never held anything gives 0.
     */
    public final int countItem(int id, int slot, int level, int type, int plus, int enhance) {
        Vector list;
        if ((list = this.slots[slot]) == null) {
            return 0;
        }
        int nTmp = 0;
        for (int iTmp = 0; iTmp < list.size(); iTmp++) {
            int[] data;
            if ((data = (int[]) list.elementAt(iTmp))[0] == id
                    && data[1] == level
                    && data[2] == type
                    && data[3] == plus
                    && data[4] == enhance) {
                nTmp += 1;
            }
        }
        return nTmp;
    }

    public final void addWeight(int w) {
        this.weight += w;
    }

    /**
     * Adds copyAtLevel(count) of each record with a positive count; records with zero or negative
     * count are left out.
     */
    private static void collectCounted(Vector vector, Skill2[] data) {
        for (int iTmp = 0; iTmp < data.length; iTmp++) {
            if (data[iTmp].count > 0) {
                vector.addElement(data[iTmp].copyAtLevel(data[iTmp].count));
            }
        }
    }

    /**
     * Equipment returns the merged slot list directly. Stackable kinds return copies of the
     * stocked records, or null when none are in stock or the kind is not 0..3.
     */
    private final Skill2[] listItems(int kind) {
        Vector vector = new Vector(5, 2);
        switch (kind) {
            case 1:
                return listEquipments();
            case 0:
                collectCounted(vector, medicines);
                break;
            case 2:
                collectCounted(vector, weapons);
                break;
            case 3:
                collectCounted(vector, materials);
                break;
        }
        if (vector.size() == 0) {
            return null;
        }
        Skill2[] list = new Skill2[vector.size()];
        for (int iTmp = 0; iTmp < list.length; iTmp++) {
            list[iTmp] = (Skill2) vector.elementAt(iTmp);
        }
        return list;
    }

    public final Skill2[] getItems(int type) {
        return listItems(type);
    }

    /**
     * A null table is treated as empty and gives null; the first record with the id wins.
     */
    private static final Skill2 findById(Skill2[] list, int id) {
        for (int iTmp = 0; list != null && iTmp < list.length; iTmp++) {
            if (list[iTmp].itemId == id) {
                return list[iTmp];
            }
        }
        return null;
    }

    /**
     * Returns the shared table record itself rather than a copy, so changing its count changes the
     * inventory.
     */
    public static final Skill2 findItem(int kind, int id) {
        switch (kind) {
            case 0:
                return findById(medicines, id);
            case 2:
                return findById(weapons, id);
            case 3:
                return findById(materials, id);
            case 1:
                return findById(equipments, id);
        }
        return null;
    }

    /**
     * Only items whose damageBase is 0, 2, 4 or 6 can be removed; any other returns false and
     * changes nothing. A stackable kind loses exactly one unit, and only while the passed item's
     * count is positive. Equipment loses one matching slot record. Every accepted call returns
     * true, even when nothing was removed.
     */
    public final boolean removeItem(Skill2 data, int count) {
        boolean flag = false;
        if (data.damageBase == 0
                || data.damageBase == 2
                || data.damageBase == 4
                || data.damageBase == 6) {
            flag = true;
        }
        if (!flag) {
            return false;
        }
        int step = 1;
        if (data.count > 0 || data.kind == 1) {
            switch (data.kind) {
                case 0:
                    changeCount(medicines, data.itemId, -step);
                    break;
                case 1:
                    Equipment e;
                    // A slot holding one record is set back to null without comparing that
                    // record's values.
                    if (this.slots[(e = (Equipment) data).slot].size() == 1) {
                        this.slots[e.slot] = null;
                    } else {
                        int[] value;
                        int pos = -1;
                        // Removes only the first record matching all five values, so one of
                        // several identical records stays.
                        for (int jTmp = 0; jTmp < this.slots[e.slot].size(); jTmp++) {
                            if ((value = (int[]) this.slots[e.slot].elementAt(jTmp))[0] == e.itemId
                                    && value[1] == e.forgeLevel
                                    && value[2] == e.effectType
                                    && value[3] == e.plusLevel
                                    && value[4] == e.enhancePercent) {
                                pos = jTmp;
                                break;
                            }
                        }
                        if (pos >= 0) {
                            this.slots[e.slot].removeElementAt(pos);
                        } else {
                            // With no match the slot is left unchanged and an error is logged; the
                            // method still returns true.
                            GameEngine.log("移除装备出错！！！！！");
                        }
                    }
                    break;
                case 2:
                    changeCount(weapons, data.itemId, -step);
                    break;
                case 3:
                    changeCount(materials, data.itemId, -step);
                    break;
            }
        }
        return true;
    }

    /**
     * Only the first five slots are listed. Slot 5 items use the table entry as is; others are
     * rebuilt with their stored levels. Entries whose id is not in the table are skipped, so
     * nothing is listed while no equipment table is loaded (loadData clears it).
     */
    private final Equipment[] listEquipments() {
        if (equipments == null) {
            return null;
        }
        // One bucket per listed slot keeps the merged result grouped in slot order 0..4.
        Equipment[][] buckets = new Equipment[5][];
        int nTmp = 0;
        for (int iTmp = 0; iTmp < buckets.length; iTmp++) {
            Vector list = this.slots[iTmp];
            Vector keep = new Vector(5, 2);
            Equipment[] part;
            if (list == null) {
                part = null;
            } else {
                for (int jTmp = 0; jTmp < list.size(); jTmp++) {
                    int[] cell = (int[]) list.elementAt(jTmp);
                    // Linear search of the equipment table for each stored record; the first entry
                    // with the id is used.
                    for (int kk = 0; kk < equipments.length; kk++) {
                        if (cell[0] == equipments[kk].itemId) {
                            if (equipments[kk].slot == 5) {
                                keep.addElement(equipments[kk]);
                            } else {
                                // upgrade receives the stored forgeLevel, effectType, plusLevel
                                // and enhancePercent, in that order.
                                keep.addElement(equipments[kk].upgrade(cell[1], cell[2], cell[3], cell[4]));
                            }
                            break;
                        }
                    }
                }
                if (keep.size() == 0) {
                    part = null;
                } else {
                    Equipment[] packed = new Equipment[keep.size()];
                    for (int ii = 0; ii < keep.size(); ii++) {
                        packed[ii] = (Equipment) keep.elementAt(ii);
                    }
                    part = packed;
                }
            }
            buckets[iTmp] = part;
            if (buckets[iTmp] != null) {
                nTmp += buckets[iTmp].length;
            }
        }
        // Returns null rather than an empty array when all five slots yield nothing.
        if (nTmp == 0) {
            return null;
        }
        Equipment[] merged = new Equipment[nTmp];
        int off = 0;
        for (int jTmp = 0; jTmp < buckets.length; jTmp++) {
            if (buckets[jTmp] != null) {
                for (int kk = 0; kk < buckets[jTmp].length; kk++) {
                    // off advances by each bucket's length, so buckets of 2 and 3 fill indices 0-1
                    // and then 2-4.
                    merged[off + kk] = buckets[jTmp][kk];
                }
                off += buckets[jTmp].length;
            }
        }
        return merged;
    }

    /**
     * Lists materials whose damageBase is 0 to 3 at level 0; the scene argument is not used.
     * Returns null if none match, also while no material table is loaded (loadData clears it).
     */
    public final Skill2[] listMaterials(int scene) {
        BuffSkill[] list = materials;
        if (list == null) {
            return null;
        }
        Vector vector = new Vector(6, 1);
        for (int iTmp = 0; iTmp < list.length; iTmp++) {
            switch (list[iTmp].damageBase) {
                case 0:
                case 1:
                case 2:
                case 3:
                    vector.addElement(list[iTmp].copyAtLevel(0));
                    break;
                default:
                    break;
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        Skill2[] result = new Skill2[vector.size()];
        for (int iTmp = 0; iTmp < result.length; iTmp++) {
            result[iTmp] = (Skill2) vector.elementAt(iTmp);
        }
        return result;
    }

    /**
     * The skill table: id, name, description, kind, element, rank, range, targets, spirit cost,
     * base value, animation slot, hit count, upgrade id, restores, {{effect rows}}.
     */
    private static Skill[] loadSkills() {
        ConfigReader config = ConfigReader.load("/res/fight/skill.txt");
        // The table size comes from the count key, and each row key is its index as a string.
        Skill[] skills = new Skill[config.getInt("count")];
        for (int jTmp = 0; jTmp < skills.length; jTmp++) {
            String[] value = config.getRow(Integer.toString(jTmp));
            Skill skill = new Skill();
            skill.itemId = Integer.parseInt(value[0]);
            skill.name = value[1];
            skill.description = value[2];
            skill.kind = Integer.parseInt(value[3]);
            skill.element = Integer.parseInt(value[4]);
            skill.rank = Integer.parseInt(value[5]);
            skill.range = Integer.parseInt(value[6]);
            skill.targetCount = Integer.parseInt(value[7]);
            skill.spiritCost = Integer.parseInt(value[8]);
            skill.baseValue = Integer.parseInt(value[9]);
            skill.slot = Integer.parseInt(value[10]);
            skill.hitCount = Integer.parseInt(value[11]);
            skill.upgradeId = Integer.parseInt(value[12]);
            skill.restores = Integer.parseInt(value[13]);
            // The fifteenth column goes through Assets.parseValue and is cast to int[][]; a value
            // of any other shape throws ClassCastException.
            skill.effects = (int[][]) Assets.parseValue(value[14]);
            skills[jTmp] = skill;
        }
        config.close();
        return skills;
    }

    /**
     * Linear search by itemId that returns null when no skill matches; the skill table must be
     * loaded, since release sets it to null.
     */
    public static final Skill findSkill(int id) {
        for (int iTmp = 0; iTmp < skills.length; iTmp++) {
            if (skills[iTmp].itemId == id) {
                return skills[iTmp];
            }
        }
        return null;
    }

    /**
     * Clears every shared table, which affects all instances, then empties and drops this
     * instance's slots. Calls that use the slots or tables need a fresh load after this.
     */
    public final void release() {
        materials = null;
        equipments = null;
        medicines = null;
        weapons = null;
        skills = null;
        for (int iTmp = 0; iTmp < this.slots.length; iTmp++) {
            if (this.slots[iTmp] != null) {
                this.slots[iTmp].removeAllElements();
                this.slots[iTmp] = null;
            }
        }
        this.slots = null;
        System.gc();
    }

    /**
     * Searches the listed copies, so an item with no stock is absent and gives 0; otherwise
     * returns the count of the first listed item with that id.
     */
    public final int getCount(int kind, int id) {
        Skill2 data = null;
        Skill2[] list;
        if ((list = listItems(kind)) != null) {
            for (int iTmp = 0; iTmp < list.length; iTmp++) {
                if (list[iTmp].itemId == id) {
                    data = list[iTmp];
                    break;
                }
            }
        }
        if (data == null) {
            return 0;
        }
        return data.count;
    }
}
