package net.minecraft.network.syncher;
// Stand-in for Minecraft 1.20.1's SynchedEntityData: an entity's synched values, kept in an Int2ObjectMap
// itemsById of DataItems (value field first), as util/UnsafeHealthDamage reads them. Ids per class as Minecraft
// gives them (each class continues after its superclass).

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Int2ObjectMap<DataItem<?>> itemsById = new Int2ObjectOpenHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id;
            if (ID_POOL.containsKey(type)) {
                id = ID_POOL.get(type) + 1;
            } else {
                id = 0;
                for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (ID_POOL.containsKey(c)) {
                        id = ID_POOL.get(c) + 1;
                        break;
                    }
                }
            }
            // No limit here; Minecraft throws when an id would exceed 254.
            ID_POOL.put(type, id);
            return serializer.m_135021_(id);
        }
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.m_135015_();
        if (itemsById.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        itemsById.put(id, new DataItem<>(accessor, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) itemsById.get(accessor.m_135015_());
        if (item == null) {
            throw new NullPointerException("Unknown data id " + accessor.m_135015_() + " for " + entity.getClass().getSimpleName());
        }
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return item(accessor).m_135403_();
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!Objects.equals(value, item.m_135403_())) {
            // Unlike Minecraft, the entity's onSyncedDataUpdated is not called here and no overall
            // dirty flag is set.
            item.m_135397_(value);
            item.m_135401_(true);
        }
    }

    /** One synched value. */
    /** The host's view for the console's status: every value, in id order. */
    public java.util.List<Object> values() {
        return itemsById.keySet().intStream().sorted().mapToObj(id -> (Object) itemsById.get(id).value).toList();
    }

    public static class DataItem<T> {
        T value;
        final EntityDataAccessor<T> accessor;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.value = value;
            this.accessor = accessor;
            this.dirty = true;
        }

        /** getValue */
        public T m_135403_() {
            return value;
        }

        /** setValue */
        public void m_135397_(T value) {
            this.value = value;
        }

        /** setDirty */
        public void m_135401_(boolean dirty) {
            this.dirty = dirty;
        }

    }
}
