package net.minecraft.network.syncher;
// Stand-in for Minecraft 1.20.1's EntityDataSerializer: the kind of a synched value (values are kept in process).

public class EntityDataSerializer<T> {
    private final String name;

    public EntityDataSerializer(String name) {
        this.name = name;
    }

    /** createAccessor */
    public EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
