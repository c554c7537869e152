package net.minecraft.commands;
// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, where, with which permission level;
// messages go to the console. Only the members this mod calls.

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final int permissionLevel;

    /**
     * The level and server are not kept, unlike Minecraft's CommandSourceStack.
     */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** isPlayer */
    public boolean m_230897_() {
        return entity instanceof ServerPlayer;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        // Prints to standard output and ignores broadcast; Minecraft sends the message to the
        // source and, when broadcast, to operators.
        System.out.println(message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Printed rather than sent to the source.
        System.out.println("[error] " + message.getString());
    }
}
