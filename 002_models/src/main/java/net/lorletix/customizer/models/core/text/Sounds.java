/*
 * Resolves a configured sound name to a Bukkit Sound. It first tries an exact registry lookup,
 * then falls back to a cached index keyed by squashed names, so spellings that differ only in
 * separators or case still match. The index is built lazily once under a lock and published
 * through a volatile field. forget drops it so the next fallback lookup rebuilds it.
 */
package net.lorletix.customizer.models.core.text;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

public final class Sounds {

  /**
   * Stays null until the first fallback lookup. volatile lets unsynchronised readers see a fully
   * built map.
   */
  private static volatile Map<String, Sound> loose;

  private Sounds() {
  }

  public static Sound of(String name) {
    if (name == null || name.isBlank()) {
      return null;
    }
    String raw = name.trim().toLowerCase(Locale.ROOT);
    // A name without a namespace gets "minecraft:". A string that is not a valid key yields null
    // and goes straight to the loose index.
    NamespacedKey key = NamespacedKey.fromString(raw.indexOf(':') >= 0 ? raw : "minecraft:" + raw);
    if (key != null) {
      try {
        Sound exact = Registry.SOUNDS.get(key);
        if (exact != null) {
          return exact;
        }
      } catch (Throwable ignored) {
        // Registry lookup failed: fall through to the loose index.
      }
    }
    Map<String, Sound> index = loose;
    if (index == null) {
      index = buildIndex();
    }
    return index.get(squash(raw));
  }

  /**
   * Drops any namespace, then removes dots, underscores, dashes, spaces and slashes. Both
   * "minecraft:entity.player.levelup" and "ENTITY_PLAYER_LEVELUP" become "entityplayerlevelup".
   */
  public static String squash(String name) {
    if (name == null) {
      return "";
    }
    String text = name.trim().toLowerCase(Locale.ROOT);
    int colon = text.indexOf(':');
    if (colon >= 0) {
      text = text.substring(colon + 1);
    }
    StringBuilder squashed = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '.' || c == '_' || c == '-' || c == ' ' || c == '/') {
        continue;
      }
      squashed.append(c);
    }
    return squashed.toString();
  }

  private static synchronized Map<String, Sound> buildIndex() {
    // Re-checked under the lock so concurrent callers build the index only once.
    if (loose != null) {
      return loose;
    }
    Map<String, Sound> index = new HashMap<>(2048);
    try {
      for (Sound sound : Registry.SOUNDS) {
        // When two keys squash alike, the first one met in the registry is kept.
        index.putIfAbsent(squash(sound.getKey().getKey()), sound);
      }
    } catch (Throwable ignored) {
    }
    // Whatever was collected before any failure is still cached and returned.
    loose = index;
    return index;
  }

  public static void forget() {
    loose = null;
  }
}
