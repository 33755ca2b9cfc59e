// Stand-in for org.bukkit.GameMode (no registry serves Paper).
package org.bukkit;

/** A player's game mode. */
public enum GameMode { SURVIVAL, CREATIVE }
