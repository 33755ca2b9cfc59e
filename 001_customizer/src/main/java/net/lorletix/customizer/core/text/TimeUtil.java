/*
 * Static helpers for durations, dates and reset cycles: they parse the short duration strings and
 * the dates written in config, build the key of the current daily, weekly, monthly or yearly cycle
 * and the moment it ends, and format remaining time for players, with unit words taken from the
 * language files through MessageService. Cycle keys and cycle ends share the same daily reset
 * time, so a key changes exactly when the end it reported is reached.
 */
package net.lorletix.customizer.core.text;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;

public final class TimeUtil {

  private TimeUtil() {
  }

  /**
   * Reads durations such as "1h30m" or "2d": each run of digits is multiplied by the unit letter
   * after it. A bare number means seconds, and so do trailing digits with no unit, so "1h30" gives
   * 3,600,000 + 30,000 = 5,400,000 ms. Null, blank, a unit with no digits before it or an unknown
   * letter gives null.
   */
  public static Duration parse(String raw) {
    if (raw == null) {
      return null;
    }
    String text = raw.trim().toLowerCase(Locale.ROOT).replace(" ", "");
    if (text.isEmpty()) {
      return null;
    }

    // A bare number like "90" is read as 90 seconds.
    if (text.chars().allMatch(Character::isDigit)) {
      return Duration.ofSeconds(Long.parseLong(text));
    }

    long total = 0L;
    long buffer = 0L;
    boolean read = false;

    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isDigit(c)) {
        buffer = buffer * 10 + (c - '0');
        read = true;
        continue;
      }
      if (!read) {
        return null;
      }

      long millis;
      switch (c) {
        case 'w' -> millis = 604_800_000L;
        case 'd' -> millis = 86_400_000L;
        case 'h' -> millis = 3_600_000L;
        case 's' -> millis = 1_000L;
        case 'm' -> {
          // "ms" is milliseconds; without the following 's', 'm' is minutes, so "5ms" is 5 ms
          // while "5m" is 300,000 ms.
          if (i + 1 < text.length() && text.charAt(i + 1) == 's') {
            millis = 1L;
            i++;
          } else {
            millis = 60_000L;
          }
        }
        default -> millis = -1L;
      }
      if (millis < 0L) {
        return null;
      }

      total += buffer * millis;
      buffer = 0L;
      read = false;
    }

    if (read) {
      total += buffer * 1_000L;
    }
    return Duration.ofMillis(total);
  }

  /**
   * Accepts "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or with seconds, with 'T' or a space between date and
   * time; the string's length picks the format, and anything unparsable gives null.
   */
  public static LocalDateTime parseDate(String raw) {
    if (raw == null || raw.isBlank()) {
      return null;
    }
    String text = raw.trim().replace('T', ' ');
    try {
      if (text.length() <= 10) {
        return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay();
      }
      if (text.length() <= 16) {
        return LocalDateTime.parse(text.replace(' ', 'T'),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"));
      }
      return LocalDateTime.parse(text.replace(' ', 'T'),
          DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    } catch (Exception malformed) {
      return null;
    }
  }

  /**
   * A null date gives 0, and a null zone means the system zone.
   */
  public static long toMillis(LocalDateTime date, ZoneId zone) {
    if (date == null) {
      return 0L;
    }
    return date.atZone(zone != null ? zone : ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  /**
   * Null, blank, "system" or an id that ZoneId rejects all fall back to the system zone.
   */
  public static ZoneId zone(String id) {
    if (id == null || id.isBlank() || id.equalsIgnoreCase("system")) {
      return ZoneId.systemDefault();
    }
    try {
      return ZoneId.of(id.trim());
    } catch (Exception unknown) {
      return ZoneId.systemDefault();
    }
  }

  public static String cycleKey(String period, ZoneId zone, LocalTime dailyReset, DayOfWeek weeklyReset) {
    return cycleKey(period, LocalDateTime.now(zone != null ? zone : ZoneId.systemDefault()),
        dailyReset, weeklyReset);
  }

  /**
   * Before the daily reset time the cycle still belongs to the previous day: with a 04:00 reset,
   * 02:30 is keyed under yesterday. Weeks start on the weekly reset day and use a minimum of 4
   * days in the first week, giving keys like "2031-W07"; periods that don't repeat share the key
   * "once".
   */
  public static String cycleKey(String period, LocalDateTime now, LocalTime dailyReset, DayOfWeek weeklyReset) {
    LocalTime reset = dailyReset != null ? dailyReset : LocalTime.MIDNIGHT;
    LocalDate day = now.toLocalTime().isBefore(reset) ? now.toLocalDate().minusDays(1) : now.toLocalDate();

    return switch (normalise(period)) {
      case "DAILY" -> day.toString();
      case "WEEKLY" -> {
        WeekFields fields = WeekFields.of(weeklyReset != null ? weeklyReset : DayOfWeek.MONDAY, 4);
        yield day.get(fields.weekBasedYear()) + "-W"
            + String.format("%02d", day.get(fields.weekOfWeekBasedYear()));
      }
      case "MONTHLY" -> String.format("%04d-%02d", day.getYear(), day.getMonthValue());
      case "YEARLY" -> String.valueOf(day.getYear());
      default -> "once";
    };
  }

  public static long cycleEndMillis(String period, ZoneId zone, LocalTime dailyReset, DayOfWeek weeklyReset) {
    ZoneId z = zone != null ? zone : ZoneId.systemDefault();
    LocalDateTime end = cycleEnd(period, LocalDateTime.now(z), dailyReset, weeklyReset);
    return end == null ? 0L : toMillis(end, z);
  }

  /**
   * The first reset still ahead of now: today's reset if it hasn't passed, otherwise tomorrow's.
   * Weekly moves on from that day to the reset weekday; non-repeating periods give null, which
   * cycleEndMillis turns into 0.
   */
  public static LocalDateTime cycleEnd(String period, LocalDateTime now, LocalTime dailyReset, DayOfWeek weeklyReset) {
    LocalTime reset = dailyReset != null ? dailyReset : LocalTime.MIDNIGHT;
    LocalDate today = now.toLocalTime().isBefore(reset) ? now.toLocalDate() : now.toLocalDate().plusDays(1);

    return switch (normalise(period)) {
      case "DAILY" -> today.atTime(reset);
      case "WEEKLY" -> {
        DayOfWeek target = weeklyReset != null ? weeklyReset : DayOfWeek.MONDAY;
        LocalDate next = today;
        while (next.getDayOfWeek() != target) {
          next = next.plusDays(1);
        }
        yield next.atTime(reset);
      }
      // the day before the next reset is the cycle's own day, as in cycleKey
      case "MONTHLY" -> today.minusDays(1).withDayOfMonth(1).plusMonths(1).atTime(reset);
      case "YEARLY" -> today.minusDays(1).withDayOfYear(1).plusYears(1).atTime(reset);
      default -> null;
    };
  }

  public static boolean isKnownPeriod(String period) {
    return switch (normalise(period)) {
      case "DAILY", "WEEKLY", "MONTHLY", "YEARLY", "NEVER" -> true;
      default -> false;
    };
  }

  public static boolean repeats(String period) {
    return switch (normalise(period)) {
      case "DAILY", "WEEKLY", "MONTHLY", "YEARLY" -> true;
      default -> false;
    };
  }

  /**
   * Italian and English names map to the same canonical period; null or anything else becomes
   * "NEVER".
   */
  public static String normalise(String raw) {
    if (raw == null) {
      return "NEVER";
    }
    return switch (raw.trim().toUpperCase(Locale.ROOT)) {
      case "DAILY", "DAY", "GIORNALIERA", "GIORNALIERE", "GIORNO" -> "DAILY";
      case "WEEKLY", "WEEK", "SETTIMANALE", "SETTIMANALI", "SETTIMANA" -> "WEEKLY";
      case "MONTHLY", "MONTH", "MENSILE", "MENSILI", "MESE" -> "MONTHLY";
      case "YEARLY", "YEAR", "ANNUAL", "ANNUALE", "ANNUALI", "ANNO" -> "YEARLY";
      default -> "NEVER";
    };
  }

  /**
   * Only the daily reset matters for a DAILY key, so the weekday passed on has no effect.
   */
  public static String dayKey(ZoneId zone, LocalTime dailyReset) {
    return cycleKey("DAILY", zone, dailyReset, DayOfWeek.MONDAY);
  }

  /**
   * Keeps only the larger units: hours are dropped from 7 days up and minutes from one day up, and
   * seconds appear only when nothing else was written. With the fallback letters 90,061 s gives
   * "1d 1h" and 45 s gives "45s"; null or negative durations count as zero.
   */
  public static String format(Duration duration, MessageService messages, String locale) {
    Duration safe = duration == null || duration.isNegative() ? Duration.ZERO : duration;
    long total = safe.getSeconds();
    long days = total / 86_400;
    long hours = (total % 86_400) / 3_600;
    long minutes = (total % 3_600) / 60;
    long seconds = total % 60;

    StringBuilder text = new StringBuilder();
    if (days > 0) {
      append(text, days, word(messages, locale, "day"));
    }
    if (hours > 0 && days < 7) {
      append(text, hours, word(messages, locale, "hour"));
    }
    if (minutes > 0 && days == 0) {
      append(text, minutes, word(messages, locale, "minute"));
    }
    if (text.isEmpty()) {
      append(text, Math.max(seconds, 0), word(messages, locale, "second"));
    }
    return text.toString();
  }

  private static void append(StringBuilder text, long value, String unit) {
    if (!text.isEmpty()) {
      text.append(' ');
    }
    text.append(value).append(unit);
  }

  /**
   * Looks up common.time.<unit> for the locale (rawOrNull already falls back to the default
   * language); without a service or an entry, the unit's first letter is used.
   */
  private static String word(MessageService messages, String locale, String unit) {
    String key = "common.time." + unit;
    String raw = messages == null ? null : messages.rawOrNull(locale, key);
    return raw != null ? raw : unit.substring(0, 1);
  }

  /**
   * The two largest units only, with fixed English letters: 3,725 s gives "1h 2m" and 90,000 s
   * gives "1d 1h".
   */
  public static String compact(Duration duration) {
    if (duration == null || duration.isNegative()) {
      return "0s";
    }
    long total = duration.getSeconds();
    if (total >= 86_400) {
      return (total / 86_400) + "d " + ((total % 86_400) / 3_600) + "h";
    }
    if (total >= 3_600) {
      return (total / 3_600) + "h " + ((total % 3_600) / 60) + "m";
    }
    if (total >= 60) {
      return (total / 60) + "m " + (total % 60) + "s";
    }
    return total + "s";
  }

  /**
   * A moment already reached or past gives "0s".
   */
  public static String until(long epochMillis) {
    long remain = epochMillis - System.currentTimeMillis();
    if (remain <= 0) {
      return "0s";
    }
    return compact(Duration.ofMillis(remain));
  }

  /**
   * Zero or negative times print "-"; the locale defaults to Italian and the zone to the system
   * one.
   */
  public static String date(long epochMillis, ZoneId zone, Locale locale) {
    if (epochMillis <= 0) {
      return "-";
    }
    return DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", locale != null ? locale : Locale.ITALY)
        .withZone(zone != null ? zone : ZoneId.systemDefault())
        .format(Instant.ofEpochMilli(epochMillis));
  }

  /**
   * Expects English enum names in any case, such as "monday"; anything else returns the fallback.
   */
  public static DayOfWeek dayOfWeek(String raw, DayOfWeek fallback) {
    if (raw == null || raw.isBlank()) {
      return fallback;
    }
    try {
      return DayOfWeek.valueOf(raw.trim().toUpperCase(Locale.ROOT));
    } catch (Exception unknown) {
      return fallback;
    }
  }

  /**
   * Only the first five characters are parsed, so "04:00:30" is read as 04:00; text that isn't
   * HH:mm returns the fallback.
   */
  public static LocalTime time(String raw, LocalTime fallback) {
    if (raw == null || raw.isBlank()) {
      return fallback;
    }
    try {
      String text = raw.trim();
      return LocalTime.parse(text.length() == 5 ? text : text.substring(0, 5));
    } catch (Exception malformed) {
      return fallback;
    }
  }
}
