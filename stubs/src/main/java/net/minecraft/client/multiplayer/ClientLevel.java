package net.minecraft.client.multiplayer;
// Stand-in for Minecraft 1.20.1's ClientLevel: only the members this mod calls. In process it views one server level
// (the one the player is in; its entities are the client's), except that the local player answers for the player's
// id; particles go to the client's particle engine.

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level viewed;

    public ClientLevel(Level viewed) {
        super(viewed.m_46472_(), true, viewed.m_9598_());
        this.viewed = viewed;
    }

    /** The server level this client level shows. */
    public Level viewed() {
        return viewed;
    }

    @Override
    public List<Entity> entityList() {
        return viewed.entityList();
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return new ArrayList<>(entityList());
    }

    @Override
    public Entity m_6815_(int id) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_19879_() == id) {
            return minecraft.f_91074_;
        }
        return viewed.m_6815_(id);
    }

    @Override
    protected Entity entityByUuid(UUID id) {
        for (Entity entity : entityList()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Every particle is forwarded here, with none of the distance or particle-setting culling
        // that Minecraft's level renderer applies.
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }
}
