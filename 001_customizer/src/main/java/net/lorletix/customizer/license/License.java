/*
 * Holds the fields of a signed license and their exact byte form. encode writes them in a fixed
 * order with DataOutputStream, and decode reads them back in the same order. Any change to field
 * order, field widths or enum ordinals changes the bytes a signature covers. issued and expires
 * are epoch-day counts, and expires at zero or below means no expiry. allows checks SERVER-bound
 * licenses against instance identities, using host patterns where only '*' is a wildcard.
 */
package net.lorletix.customizer.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Contenuto firmato di una licenza. */
public record License(
        int version,
        String id,
        License.Platform platform,
        String buyer,
        String owner,
        long issued,
        long expires,
        License.Bind bind,
        List<String> hosts,
        Set<String> flags) {

    /**
     * decode rejects any version outside 1..VERSION.
     */
    public static final int VERSION = 1;
    public static final String FLAG_UNIVERSAL = "universal";

    /** Da dove arriva l'acquisto. L'ordinale finisce nei byte firmati. */
    public enum Platform {
        /**
         * Stored as a single byte ordinal, so reordering or inserting constants changes the
         * meaning of existing keys.
         */
        SPIGOT, MONOLITH, PATREON, DIRECT, CREATOR
    }

    /** Quanto è vincolata la licenza. */
    public enum Bind {
        /** Nessun vincolo sull'installazione. */
        NONE,
        /** Valida solo su una delle installazioni elencate. */
        SERVER,
        /**
         * allows gives ONLINE no special case: only SERVER restricts there.
         */
        ONLINE
    }

    public boolean isUniversal() {
        return flags.contains(FLAG_UNIVERSAL);
    }

    public boolean isPerpetual() {
        // expires is an epoch day. Zero or a negative value marks a perpetual license.
        return expires <= 0;
    }

    /** Il giorno di scadenza è ancora valido. */
    public boolean isExpired() {
        // Strictly greater than expires: on the expiry day itself the epoch day equals expires, so
        // the license is not yet expired. The date comes from the system default time zone.
        return !isPerpetual() && LocalDate.now().toEpochDay() > expires;
    }

    /** Giorni alla scadenza (0 se già scaduta), -1 se perpetua. */
    public long daysLeft() {
        if (isPerpetual()) return -1;
        // Example: expires 20010 and today 20000 gives 10. After expiry the value is clamped to 0.
        return Math.max(0, expires - LocalDate.now().toEpochDay());
    }

    public LocalDate issuedDate() {
        return LocalDate.ofEpochDay(issued);
    }

    public LocalDate expiryDate() {
        return isPerpetual() ? null : LocalDate.ofEpochDay(expires);
    }

    /** True se la licenza vale per l'istanza descritta da {@code identities}. */
    public boolean allows(List<String> identities) {
        // Only SERVER with at least one host restricts. NONE, ONLINE, or an empty host list accept
        // any identity, including an empty list.
        if (bind != Bind.SERVER || hosts.isEmpty()) return true;
        for (String identity : identities) {
            // Null or blank identities are skipped. Both sides are trimmed and lowercased, and any
            // identity matching any host is enough.
            if (identity == null || identity.isBlank()) continue;
            String id = identity.trim().toLowerCase(Locale.ROOT);
            for (String host : hosts) {
                if (matches(host.trim().toLowerCase(Locale.ROOT), id)) return true;
            }
        }
        return false;
    }

    /** Confronto con jolly '*'. Solo '*' è speciale (nessun regex inatteso su input esterno). */
    static boolean matches(String pattern, String value) {
        // An empty pattern never matches, a lone '*' matches everything, and a pattern without '*'
        // needs exact equality.
        if (pattern.isEmpty()) return false;
        if (pattern.equals("*")) return true;
        if (pattern.indexOf('*') < 0) return pattern.equals(value);
        StringBuilder regex = new StringBuilder(pattern.length() + 8);
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if ("\\.[]{}()+-?^$|".indexOf(c) >= 0) {
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        // String.matches must cover the whole value, so "node-*" does not match "xnode-1".
        return value.matches(regex.toString());
    }

    /** Riga descrittiva della licenza. */
    public String describe() {
        StringBuilder line = new StringBuilder();
        line.append(id).append(" - ").append(platform.name());
        // The owner is left out when blank. The expiry is printed in LocalDate's ISO form.
        if (!owner.isBlank()) line.append(" - ").append(owner);
        if (isPerpetual()) {
            line.append(" - perpetua");
        } else {
            line.append(" - scade il ").append(expiryDate());
        }
        return line.toString();
    }

    // ---------- codifica esatta dei byte firmati ----------

    public byte[] encode() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(128);
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeByte(version);
            out.writeUTF(id);
            out.writeByte(platform.ordinal());
            out.writeUTF(buyer);
            out.writeUTF(owner);
            // Epoch days are narrowed to int. decode widens them back with readInt, so values
            // within int range round-trip.
            out.writeInt((int) issued);
            out.writeInt((int) expires);
            out.writeByte(bind.ordinal());
            // Each count is one byte, at most 255, read back with readUnsignedByte.
            out.writeByte(Math.min(255, hosts.size()));
            // writeUTF prefixes each string with a two-byte length. Its UTFDataFormatException is
            // an IOException and ends up as IllegalStateException.
            for (String host : hosts) out.writeUTF(host);
            out.writeByte(Math.min(255, flags.size()));
            for (String flag : flags) out.writeUTF(flag);
            out.flush();
            return buffer.toByteArray();
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible); // scrittura in memoria
        }
    }

    /** Ricostruisce la licenza dai byte firmati; null se lo schema non combacia o i byte sono malformati. */
    public static License decode(byte[] bytes) {
        // Any failure, including running out of bytes early, is caught below and gives null.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            int version = in.readUnsignedByte();
            if (version < 1 || version > VERSION) return null;
            String id = in.readUTF();
            // An ordinal out of range gives null. Both platform and bind are checked together
            // after bind is read.
            Platform platform = constant(Platform.values(), in.readUnsignedByte());
            String buyer = in.readUTF();
            String owner = in.readUTF();
            long issued = in.readInt();
            long expires = in.readInt();
            Bind bind = constant(Bind.values(), in.readUnsignedByte());
            if (platform == null || bind == null) return null;
            int hostCount = in.readUnsignedByte();
            List<String> hosts = new ArrayList<>(hostCount);
            for (int i = 0; i < hostCount; i++) hosts.add(in.readUTF());
            int flagCount = in.readUnsignedByte();
            Set<String> flags = new LinkedHashSet<>();
            // Flags are lowercased, so isUniversal matches whatever case was signed. Duplicates
            // that differ only in case become one.
            for (int i = 0; i < flagCount; i++) flags.add(in.readUTF().toLowerCase(Locale.ROOT));
            // The collections passed in are unmodifiable. Set.copyOf does not keep the order in
            // which the flags were read.
            return new License(version, id, platform, buyer, owner, issued, expires, bind, List.copyOf(hosts), Set.copyOf(flags));
        } catch (Exception malformed) {
            return null;
        }
    }

    private static <E> E constant(E[] values, int ordinal) {
        // Returns null, never throws, for an ordinal outside the enum.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
