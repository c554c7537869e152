package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerBossEvent: a boss bar shown to a set of players; the bars now shown
// (visible, with players) are listed by shown() for the client side.

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /**
     * The real class sends add and remove packets to each player; here this one static set, shared
     * by every server in the process, stands for what clients show.
     */
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** The bars that are visible to at least one player. */
    public static Collection<ServerBossEvent> shown() {
        return SHOWN;
    }

    private void update() {
        if (visible && !players.isEmpty()) {
            SHOWN.add(this);
        } else {
            SHOWN.remove(this);
        }
    }

    @Override
    public void m_142711_(float progress) {
        super.m_142711_(Mth.m_14036_(progress, 0.0F, 1.0F));
    }

    /** addPlayer */
    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        update();
    }

    /** removeAllPlayers */
    public void m_7706_() {
        players.clear();
        update();
    }

    /** setVisible */
    public void m_8321_(boolean visible) {
        this.visible = visible;
        update();
    }
}
