/*
 * A plain holder for an index, a count and a name.
 */
package com;

public final class Slot {
  int index;
  int count;
  String name;
}
