/*
 * Keeps the player's party: the live GameState units, a list of PlayerData members, the formation
 * order of unit ids, and a saved id list used to rebuild units. addUnit creates a unit and its
 * player data from the value 10 and records them. saveFormation stores the ids and drops the
 * units, and restoreUnits rebuilds the units from the saved ids and the matching members. write
 * and read save members, both id lists, the leader's position and direction, and the leader id, in
 * that order.
 */
package com;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import unnamed.Assets;
import unnamed.Effect;
import unnamed.GameState;
import unnamed.PlayerData;

public final class UnitGroup {
  /**
   * Null after saveFormation or clear until addUnit or restoreUnits runs; index 0 is the leader.
   */
  private GameState[] units;
  /**
   * Unit frame indexes in the order of units, captured by addUnit and saveFormation and written to
   * saves.
   */
  private int[] formationSaved;
  private int[] formation;
  /**
   * Frame index of the first unit added.
   */
  private int leaderId;
  private Vector members;

  public final void addUnit(MapScene scene) {
    GameState newUnit = new GameState(scene, 10);
    newUnit.init();
    newUnit.playerData = PlayerData.createPlayer(10);
    GameState unit = newUnit;
    int currentIndex;
    // The first unit becomes leader and creates the members Vector if needed. A later unit is
    // added only when no unit has its frame index, so a duplicate leaves units unchanged.
    if(this.units == null) {
      this.units = new GameState[1];
      this.leaderId = unit.getFrameIndex();
      this.units[0] = unit;
      if(this.members == null) {
        this.members = new Vector(1, 1);
        this.members.addElement(unit.playerData);
      } else {
        this.addMember(unit.playerData);
      }

      this.updateFormation(this.leaderId);
    } else if((currentIndex = this.indexOfUnit(unit)) < 0) {
      GameState[] copy = this.units;
      this.units = new GameState[this.units.length + 1];
      // Grows the array by one by copying the old entries and putting the new unit at the end.
      System.arraycopy(copy, 0, this.units, 0, copy.length);
      this.units[this.units.length - 1] = unit;
      this.addMember(unit.playerData);
      this.updateFormation(unit.getFrameIndex());
    }

    this.formationSaved = this.buildIdList();
  }

  public final GameState getLeader() {
    return this.units != null ? this.units[0] : null;
  }

  /**
   * Adds playerData only when the Vector does not already hold an equal entry; a duplicate leaves
   * the list as it is.
   */
  private void addMember(final PlayerData playerData) {
    int index;
    if((index = this.members.indexOf(playerData)) == -1) {
      this.members.addElement(playerData);
    } else {
      this.members.elementAt(index);
    }

  }

  /**
   * Returns the last index whose frame index matches, or -1.
   */
  private final int indexOfUnit(GameState unit) {
    int result = -1;

    for(int i = 0; i < this.units.length; i++) {
      if(this.units[i].getFrameIndex() == unit.getFrameIndex()) {
        result = i;
      }
    }

    return result;
  }

  public final PlayerData findMember(int id) {
    if(this.members == null) {
      return null;
    } else {
      for(int i = 0; i < this.members.size(); ++i) {
        PlayerData playerData;
        if((playerData = (PlayerData)this.members.elementAt(i)).id == id) {
          return playerData;
        }
      }

      return null;
    }
  }

  public final int getUnitCount() {
    // Throws when units is null, as after saveFormation or clear.
    return this.units.length;
  }

  /**
   * Does nothing while formation holds exactly three ids. Otherwise a new id is added once, gaps
   * marked -1 are shifted toward the end, and with three or more ids the leader is swapped into
   * slot 1; for example, {10,20} plus 30 with leader 10 gives {20,10,30}.
   */
  private void updateFormation(int unitId) {
    if(this.formation == null || this.formation.length != 3) {
      if(this.formation == null) {
        this.formation = new int[1];
        this.formation[0] = unitId;
      } else {
        int newSlot = unitId;
        UnitGroup group = this;
        int currentIndex = -1;

        for(int i = 0; i < group.formation.length; i++) {
          if(group.formation[i] == newSlot) {
            currentIndex = i;
          }
        }

        int i;
        if((i = currentIndex) < 0) {
          this.formation = Assets.growArray(this.formation, 1);
          this.formation[this.formation.length - 1] = unitId;
        }
      }

      UnitGroup group = this;

      int emptySlot;
      int j;
      for(j = 0; j < group.formation.length; j++) {
        // Each -1 slot takes the next entry and passes the -1 on, so one pass turns {-1,5,7} into
        // {5,7,-1}.
        if(group.formation[j] == -1 && j != group.formation.length - 1) {
          group.formation[j] = group.formation[j + 1];
          group.formation[j + 1] = -1;
        }
      }

      if(group.formation.length >= 3) {
        for(int i = 0; i < group.formation.length; i++) {
          if(group.formation[i] == group.leaderId) {
            emptySlot = group.formation[i];
            group.formation[i] = group.formation[1];
            group.formation[1] = emptySlot;
            break;
          }
        }

      }
    }
  }

  public final int[] getUnitIds() {
    return this.formationSaved;
  }

  /**
   * Must be called while units exist: it saves their ids, adds each unit's player data to members
   * if absent, and then drops the units.
   */
  public final void saveFormation() {
    this.formationSaved = this.buildIdList();
    UnitGroup group = this;

    for(int i = 0; i < group.units.length; i++) {
      group.addMember(group.units[i].playerData);
    }

    this.units = null;
  }

  /**
   * Only unit 0 is initialised. Each unit gets the member whose id matches its saved id, or null
   * when none matches.
   */
  public final void restoreUnits(MapScene scene) {
    this.units = new GameState[this.formationSaved.length];

    for(int i = 0; i < this.formationSaved.length; i++) {
      GameState unit = new GameState(scene, this.formationSaved[i]);
      unit.playerData = this.findMember(this.formationSaved[i]);
      this.units[i] = unit;
    }

    this.units[0].init();
  }

  private int[] buildIdList() {
    int[] ids = new int[this.units.length];

    for(int i = 0; i < this.units.length; ++i) {
      ids[i] = this.units[i].getFrameIndex();
    }

    return ids;
  }

  public static final void write(DataOutputStream out, UnitGroup unitGroup) throws IOException {
    // The member count is written as one byte, and read takes it back as a signed byte.
    out.writeByte(unitGroup.members.size());

    for(int i = 0; i < unitGroup.members.size(); ++i) {
      PlayerData.write(out, (PlayerData)unitGroup.members.elementAt(i));
    }

    Effect.writeIntArray(out, unitGroup.formationSaved);
    Effect.writeIntArray(out, unitGroup.formation);
    // Needs a leader, so units must exist when the group is written.
    out.writeShort(unitGroup.getLeader().x);
    out.writeShort(unitGroup.getLeader().y);
    out.writeByte(unitGroup.getLeader().direction);
    out.writeInt(unitGroup.leaderId);
  }

  /**
   * Fields are read in the order write emits them; an IOException is printed and leaves the group
   * partly filled.
   */
  public static final void read(MapScene mapScene, DataInputStream in, UnitGroup unitGroup) {
    try {
      byte size = in.readByte();
      unitGroup.members = new Vector();

      for(int i = 0; i < size; ++i) {
        PlayerData playerData = new PlayerData();
        PlayerData.read(in, playerData);
        unitGroup.members.addElement(playerData);
      }

      unitGroup.formationSaved = Effect.readIntArray(in);
      // Units are rebuilt from the saved ids before the formation is read, so they use the members
      // just loaded.
      unitGroup.restoreUnits(mapScene);
      unitGroup.formation = null;
      unitGroup.formation = Effect.readIntArray(in);
      MapScene.savedX = in.readShort();
      MapScene.savedY = in.readShort();
      MapScene.savedDir = in.readByte();
      unitGroup.leaderId = in.readInt();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Leaves formationSaved and leaderId untouched.
   */
  public final void clear() {
    this.units = null;
    if(this.members != null) {
      this.members.removeAllElements();
    }

    this.members = null;
    this.formation = null;
  }

  public final int[] getFormation() {
    return this.formation;
  }
}
