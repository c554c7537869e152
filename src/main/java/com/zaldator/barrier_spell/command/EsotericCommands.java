/*
 * Builds one command tree under the literal esoteric_spell and registers it with the dispatcher
 * only after every branch is attached. trade and origin_key run only when the source's m_81373_
 * value is a ServerPlayer, and they pass the source's m_81375_ value to the merchant or the origin
 * realm. The trial branch forwards to EsotericTrialManager to force a start or to submit a token
 * and a choice, while esoteric_trial and origin_trial summon a command trial. Boolean results map
 * to 1 on success and 0 on failure.
 */
package com.zaldator.barrier_spell.command;

import com.zaldator.barrier_spell.trade.VirtualSorcererMerchant;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.world.OriginRealmManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.server.level.ServerPlayer;

public final class EsotericCommands {
    private EsotericCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("esoteric_spell");
        root.then(Commands.m_82127_("trade")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    VirtualSorcererMerchant.open(context.getSource().m_81375_());
                    return 1;
                }));
        root.then(Commands.m_82127_("origin_key")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    OriginRealmManager.useKey(context.getSource().m_81375_());
                    return 1;
                }));
        LiteralArgumentBuilder<CommandSourceStack> trial = Commands.m_82127_("trial");
        // Start and choose are gated by m_230897_ alone, while the command-trial branches below
        // also require m_6761_(2).
        trial.then(Commands.m_82127_("start")
                .requires(CommandSourceStack::m_230897_)
                .executes(context -> EsotericTrialManager.forceStart(context.getSource().m_81375_()) ? 1 : 0));
        LiteralArgumentBuilder<CommandSourceStack> choose = Commands.m_82127_("choose")
                .requires(CommandSourceStack::m_230897_);
        RequiredArgumentBuilder<CommandSourceStack, String> token = Commands.m_82129_("token",
                StringArgumentType.word());
        RequiredArgumentBuilder<CommandSourceStack, String> choice = Commands.m_82129_("choice",
                StringArgumentType.word());
        // Only this innermost node executes, so choose needs both words. word() stops at the first
        // space, and the int from choose is returned unchanged.
        choice.executes(context -> EsotericTrialManager.choose(
                context.getSource().m_81375_(),
                StringArgumentType.getString(context, "token"),
                StringArgumentType.getString(context, "choice")));
        // Brigadier's then builds the child node on the spot, so each builder must be complete
        // before it is attached to its parent; reversing these three attachments would leave out
        // the deeper nodes.
        token.then(choice);
        choose.then(token);
        trial.then(choose);
        root.then(trial);
        root.then(commandTrial("esoteric_trial", false));
        root.then(commandTrial("origin_trial", true));
        dispatcher.register(root);
    }

    /**
     * The two command-trial branches share this builder and differ only in the originTrial flag.
     * Without arguments the trial is placed at the source's m_81371_, and with a position argument
     * it is placed at the parsed Vec3Argument value instead.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> commandTrial(String name, boolean originTrial) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_230897_() && source.m_6761_(2))
                .executes(context -> EsotericTrialManager.summonAndStartCommandTrial(
                        context.getSource().m_81375_(),
                        context.getSource().m_81371_(),
                        originTrial) ? 1 : 0)
                .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                        .executes(context -> EsotericTrialManager.summonAndStartCommandTrial(
                                context.getSource().m_81375_(),
                                Vec3Argument.m_120844_(context, "position"),
                                originTrial) ? 1 : 0));
    }
}
