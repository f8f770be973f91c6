// Stand-in for the Bukkit API's EntityType (Paper 1.21): the kinds of entity the stand-in makes.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    CREEPER,
    ARROW,
    ZOMBIE
}
