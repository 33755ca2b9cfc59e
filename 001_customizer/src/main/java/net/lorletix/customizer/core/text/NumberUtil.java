/*
 * Parses and formats amounts. parseAmount reads text such as "1.5k" into a long. format groups
 * digits for a locale, or Italian when the locale is null. compact shortens with k/M/B/T suffixes.
 * bar and percent clamp a fraction to 0..1 and render it as a text bar or a whole percentage.
 */
package net.lorletix.customizer.core.text;

import java.text.NumberFormat;
import java.util.Locale;

public final class NumberUtil {

  private NumberUtil() {
  }

  private static final String[] SUFFIXES = {"", "k", "M", "B", "T"};

  public static Long parseAmount(String raw, Long fallback) {
    if (raw == null) {
      return fallback;
    }
    // Spaces and underscores are removed, so "1 000" and "1_000" both read as 1000.
    String text = raw.trim().toLowerCase(Locale.ROOT)
        .replace(" ", "")
        .replace("_", "");
    if (text.isEmpty()) {
      return fallback;
    }

    double multiplier = 1d;
    // Only the last character is checked. A trailing k/m/b/t sets the multiplier and is then
    // stripped, so "2.5m" gives 2.5 * 1,000,000 = 2,500,000.
    switch (text.charAt(text.length() - 1)) {
      case 'k' -> multiplier = 1_000d;
      case 'm' -> multiplier = 1_000_000d;
      case 'b' -> multiplier = 1_000_000_000d;
      case 't' -> multiplier = 1_000_000_000_000d;
      default -> {
      }
    }
    if (multiplier > 1d) {
      text = text.substring(0, text.length() - 1);
    }
    // A comma is read as the decimal point: "1,5k" gives 1500, and "1,000" reads as 1.0, giving 1.
    text = text.replace(',', '.');

    try {
      double value = Double.parseDouble(text) * multiplier;
      // Values outside the long range return the fallback. The cast truncates toward zero, so
      // "1.9" gives 1 and "-1.9" gives -1.
      if (value > Long.MAX_VALUE || value < -Long.MAX_VALUE) {
        return fallback;
      }
      return (long) value;
    } catch (NumberFormatException invalid) {
      return fallback;
    }
  }

  public static String format(long value, Locale locale) {
    NumberFormat format = NumberFormat.getIntegerInstance(locale != null ? locale : Locale.ITALY);
    return format.format(value);
  }

  public static String format(double value, Locale locale) {
    NumberFormat format = NumberFormat.getNumberInstance(locale != null ? locale : Locale.ITALY);
    format.setMaximumFractionDigits(2);
    return format.format(value);
  }

  public static String compact(long value) {
    if (value < 1_000L) {
      return String.valueOf(value);
    }
    double scaled = value;
    int index = 0;
    // Divides by 1000 until the value is below 1000 or the last suffix T is reached, so larger
    // values stay in T. For 1500 this gives scaled 1.5 and index 1.
    while (scaled >= 1_000d && index < SUFFIXES.length - 1) {
      scaled /= 1_000d;
      index++;
    }

    String body;
    // Values of 100 or more, and whole values, drop the decimals: 1500 gives "1.5k", 2000 gives
    // "2k", and 123456 gives "123k".
    if (scaled >= 100d || scaled == Math.floor(scaled)) {
      body = String.valueOf((long) scaled);
    } else {
      body = String.format(Locale.ROOT, "%.1f", scaled);
    }
    return body + SUFFIXES[index];
  }

  public static String bar(double fraction, int width, String filled, String empty) {
    double clamped = Math.max(0d, Math.min(1d, fraction));
    // Rounds to the nearest slot: fraction 0.25 with width 10 gives 2.5, rounded to 3 filled and 7
    // empty.
    int filledSlots = (int) Math.round(clamped * width);
    StringBuilder bar = new StringBuilder(width);
    for (int i = 0; i < width; i++) {
      bar.append(i < filledSlots ? filled : empty);
    }
    return bar.toString();
  }

  public static int percent(double fraction) {
    // Example: 0.456 becomes 45.6, rounded to 46. A negative fraction gives 0 and anything above 1
    // gives 100.
    return (int) Math.round(Math.max(0d, Math.min(1d, fraction)) * 100d);
  }
}
