// Stand-in for org.bukkit.persistence.PersistentDataType (no registry serves Paper).
package org.bukkit.persistence;

/** A type of value kept in a {@link PersistentDataContainer}. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

    Class<C> getComplexType();

    /** A type kept as itself. */
    final class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {

        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}
