/*
 * Common fields for item records; color defaults to white (0xFFFFFF).
 */
package com;

public abstract class Item {
    public byte quality;
    public int itemId;
    public int color = 0xFFFFFF;
    public String name;
    public int kind;
    public String description;
    public int count;
}
