/*
 * Unlike Minecraft's own server Main, which parses launch options such as nogui and world and
 * loads a saved world, the arguments here are only mod ids reported as loaded.
 */
package net.minecraft.server;
// The start: the stand-in server's main class (the host's part). It loads the mod as Forge does, through the mixin
// class loader, creates the levels, joins one local player with operator rights and the client that follows it, then
// runs command lines from standard input as typed at a Minecraft console, printing what the game shows.

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.MixinLoading;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.CuriosApi;

public final class Main {
    private final PrintStream out;
    /** The optional mods reported loaded: the program arguments, one mod id each (e.g. carryon epicfight). */
    private final List<String> mods;
    private MinecraftServer server;
    private ServerPlayer player;
    /** The entity that /execute as names while its command runs, else null. */
    private Entity executor;
    /** The console player's permission level: an operator's 4, 0 after /deop. */
    private int permission = 4;
    /** Set by /stop: no more lines are read. */
    private boolean stopping;

    private Main(PrintStream out, List<String> mods) {
        this.out = out;
        this.mods = mods;
    }

    /** Reads command lines from standard input until it ends or /stop. Outside the mixin class loader it relaunches inside it. */
    public static void main(String[] args) throws Exception {
        if (!"mixin".equals(Main.class.getClassLoader().getName())) {
            MixinLoading.launch(Main.class.getName(), args);
            return;
        }
        Main main = new Main(System.out, List.of(args));
        main.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!main.stopping && (line = in.readLine()) != null) {
            main.run(line);
        }
        main.stop();
    }

    private void start() {
        for (String mod : mods) {
            ModList.get().setLoaded(mod, true);
            if ("alexsmobs".equals(mod)) {
                com.github.alexthe666.alexsmobs.AlexsMobs.register();
            } else if ("touhou_little_maid".equals(mod)) {
                com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid.register();
            } else if ("boss_mod".equals(mod)) {
                bossmod.CappedBoss.register();
            }
        }
        ModLoader.loadMods(Dist.CLIENT);
        if (mods.contains("touhou_little_maid")) {
            try {
                com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid.loadExtensions(maidExtensions());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Couldn't load the maid extensions", e);
            }
        }
        if (mods.contains("epicfight")) {
            yesman.epicfight.client.ClientEngine.getInstance().renderEngine.registerRenderers();
        }
        // The client registration events, under the mod id each @Mod class names (the mod loader's scan).
        for (String modId : ModLoader.getMods().keySet()) {
            Minecraft.registerClient(FMLJavaModLoadingContext.get().getModEventBus(), modId);
        }
        server = new MinecraftServer(dimensions());
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        registerHostCommands(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        player = new ServerPlayer(server, server.m_129783_(), "Player");
        player.m_6034_(0.5D, 64.0D, 0.5D);
        server.m_6846_().join(player);
        Minecraft.m_91087_().join(player);
        if (mods.contains("epicfight")) {
            yesman.epicfight.world.capabilities.EpicFightCapabilities.setEntityPatch(player, new yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<>(player));
        }
        if (mods.contains("yes_steve_model")) {
            // Yes Steve Model draws every player with its default model, through its own renderer.
            attachYsmModel(player, 1.0F, 1.0F);
            com.elfmcys.yesstevemodel.YesSteveModelRenderer.register();
        }
        out.println("Server started: " + player.m_7755_().getString() + " joined " + server.m_129783_().m_46472_().m_135782_());
    }

    /** Yes Steve Model: an active model of this height and width scale for the entity. */
    private static void attachYsmModel(LivingEntity entity, float heightScale, float widthScale) {
        com.elfmcys.yesstevemodel.oOOOOOO0oo0O0O0o0OoOoOOO model = new com.elfmcys.yesstevemodel.oOOOOOO0oo0O0O0o0OoOoOOO();
        model.setModel(true, heightScale, widthScale);
        com.elfmcys.yesstevemodel.O0o00oO0O0ooOOOo0oo0Oo00.Oo0Oo0o00O00Oo0OOoOOoooo.attach(entity, model);
    }

    private void stop() {
        if (server.m_6846_().m_11314_().contains(player)) {
            server.m_6846_().leave(player);
        }
        Minecraft.m_91087_().leave();
        server.stopServer();
    }

    /** Runs one console line as the player, with operator rights; blank lines and # comments are skipped. */
    private void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        out.println("> " + trimmed);
        server.m_129892_().m_230957_(source(), trimmed);
    }

    private CommandSourceStack source() {
        // Lines run with the player as source at the current permission level, not as vanilla's
        // console source, which is the server itself at level 4 with no entity.
        return new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), permission, server);
    }

    /** The mod's dimensions: every data/<namespace>/dimension/<name>.json on the class path. */
    @SuppressWarnings("unchecked")
    private static ResourceKey<Level>[] dimensions() {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            for (String name : listEntries(Paths.get(entry))) {
                String[] parts = name.split("/");
                if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
                    keys.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5))));
                }
            }
        }
        return keys.toArray(ResourceKey[]::new);
    }

    /** Touhou Little Maid loads the classes marked @LittleMaidExtension, from the mod loader's scan. */
    private static Class<?>[] maidExtensions() throws ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        for (String name : ModLoader.annotatedWith("Lcom/github/tartaricacid/touhoulittlemaid/api/LittleMaidExtension;")) {
            found.add(Class.forName(name, false, Main.class.getClassLoader()));
        }
        return found.toArray(Class<?>[]::new);
    }

    private static List<String> listEntries(Path root) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    return files.map(p -> root.relativize(p).toString().replace('\\', '/')).toList();
                }
            }
            if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    return jar.stream().map(e -> e.getName()).toList();
                }
            }
        } catch (java.io.IOException ignored) {
            // An unreadable class path entry holds no dimension.
        }
        return List.of();
    }

    // ---- the host's commands, each as plain as the real one ----

    private interface Action {
        void run(String[] args) throws CommandSyntaxException;
    }

    private void register(CommandDispatcher<CommandSourceStack> dispatcher, String name, Action action) {
        // No permission requirement is attached, so these commands still run after /deop, while
        // vanilla's give, summon, effect and similar commands need level 2.
        dispatcher.register(Commands.m_82127_(name)
                .executes(context -> call(action, new String[0]))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                        .executes(context -> call(action, StringArgumentType.getString(context, "args").trim().split("\\s+")))));
    }

    private int call(Action action, String[] args) throws CommandSyntaxException {
        try {
            action.run(args);
            return 1;
        } catch (IllegalArgumentException e) {
            fail(e.getMessage());
            return 0;
        }
    }

    private void fail(String message) {
        source().m_81352_(Component.m_237113_(message));
    }

    private void say(String message) {
        source().m_288197_(() -> Component.m_237113_(message), false);
    }

    private void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        register(dispatcher, "cast", this::cast);
        register(dispatcher, "give", this::give);
        register(dispatcher, "summon", this::summon);
        register(dispatcher, "effect", this::effect);
        register(dispatcher, "tp", this::teleport);
        register(dispatcher, "damage", args -> {
            LivingEntity target = living(arg(args, 0, "target"));
            float amount = Float.parseFloat(arg(args, 1, "amount"));
            // As vanilla: /damage <target> <amount> [type] [by <entity>], the entity being the attacker.
            Entity by = args.length > 4 && "by".equals(args[3]) ? entity(args[4]) : null;
            // A refused hit is reported as plain text here; vanilla /damage fails the command with
            // an invulnerable error instead, and its at <location> form is not read.
            boolean hurt = target.m_6469_(target.m_269291_().m_268998_(
                    ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(args.length > 2 ? args[2] : "generic")), by, by), amount);
            say((hurt ? "Applied " + amount + " damage to " : "No damage taken by ") + describe(target));
        });
        register(dispatcher, "kill", args -> {
            // A target is required; vanilla /kill without one kills the command's source.
            Entity target = entity(arg(args, 0, "target"));
            target.m_6074_();
            say("Killed " + describe(target));
        });
        register(dispatcher, "time", args -> {
            // Only a plain tick count is read; vanilla also takes day, night, noon, midnight and
            // times with d, s or t suffixes, and has add and query.
            if (!"set".equals(arg(args, 0, "set")) || args.length < 2) {
                throw new IllegalArgumentException("Usage: /time set <ticks>");
            }
            for (ServerLevel level : server.m_129785_()) {
                level.m_8615_(Long.parseLong(args[1]));
            }
            say("Set the time to " + args[1]);
        });
        register(dispatcher, "tick", args -> {
            int ticks = args.length == 0 ? 1 : Integer.parseInt(args[0]);
            for (int i = 0; i < ticks; i++) {
                server.tickServer();
                Minecraft.m_91087_().m_91398_();
            }
            say("Ran " + ticks + " ticks");
        });
        register(dispatcher, "attack", args -> {
            if (args.length >= 3) {
                // A left click on a block: the player breaks it; the block there afterwards.
                Vec3 at = position(args, 0);
                net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
                player.f_8941_.m_9280_(pos);
                say("Attacked block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + player.m_9236_().m_8055_(pos));
                return;
            }
            Entity target = entity(arg(args, 0, "target"));
            player.m_5706_(target);
            say("Attacked " + describe(target));
        });
        register(dispatcher, "use", this::use);
        register(dispatcher, "anvil", args -> anvil());
        register(dispatcher, "click", args -> {
            int n = Integer.parseInt(arg(args, 0, "n"));
            List<String> clicks = net.minecraft.world.entity.player.Player.CLICKS;
            if (n < 0 || n >= clicks.size()) {
                throw new IllegalArgumentException("No clickable text " + n + " in the last chat message");
            }
            run(clicks.get(n));
        });
        register(dispatcher, "curios", args -> {
            String mode = arg(args, 0, "equip|unequip");
            Item item = item(arg(args, 1, "item"));
            if ("equip".equals(mode)) {
                String error = CuriosApi.equip(args.length > 2 ? living(args[2]) : player, new ItemStack(item));
                if (error != null) {
                    throw new IllegalArgumentException(error);
                }
                say("Equipped " + ForgeRegistries.ITEMS.getKey(item));
            } else if ("unequip".equals(mode)) {
                ItemStack taken = CuriosApi.unequip(player, item);
                if (taken.m_41619_()) {
                    throw new IllegalArgumentException("No " + ForgeRegistries.ITEMS.getKey(item) + " is worn");
                }
                player.m_36356_(taken);
                say("Unequipped " + ForgeRegistries.ITEMS.getKey(item));
            } else {
                throw new IllegalArgumentException("Usage: /curios equip <item> [target]|unequip <item>");
            }
        });
        register(dispatcher, "key", args -> {
            if (!KeyMapping.press(arg(args, 0, "key"))) {
                throw new IllegalArgumentException("Unknown key: " + args[0]);
            }
            Minecraft.m_91087_().m_91398_();
            say("Pressed " + args[0]);
        });
        register(dispatcher, "menu", this::menu);
        register(dispatcher, "mouse", args -> {
            Minecraft minecraft = Minecraft.m_91087_();
            String mode = arg(args, 0, "move|click|scroll");
            if ("scroll".equals(mode)) {
                double delta = Double.parseDouble(arg(args, 1, "delta"));
                say((minecraft.scroll(minecraft.mouseX, minecraft.mouseY, delta) ? "Scrolled " : "Nothing took the scroll ") + delta);
            } else if ("move".equals(mode) || "click".equals(mode)) {
                minecraft.mouseX = Integer.parseInt(arg(args, 1, "x"));
                minecraft.mouseY = Integer.parseInt(arg(args, 2, "y"));
                if ("move".equals(mode)) {
                    // The modifier key named after the position is held until the next move.
                    net.minecraft.client.gui.screens.Screen.altDown = args.length > 3 && "alt".equals(args[3]);
                    net.minecraft.client.gui.screens.Screen.shiftDown = args.length > 3 && "shift".equals(args[3]);
                    say("Moved the mouse to " + args[1] + " " + args[2]);
                } else {
                    say((minecraft.click(minecraft.mouseX, minecraft.mouseY) ? "Clicked at " : "Nothing took the click at ") + args[1] + " " + args[2]);
                }
            } else {
                throw new IllegalArgumentException("Usage: /mouse move <x> <y> [alt|shift]|click <x> <y>|scroll <delta>");
            }
        });
        register(dispatcher, "render", args -> {
            Minecraft.m_91087_().renderFrame().forEach(out::println);
            // ISS marks the entities its client targeting data names (a spell's lock-on).
            io.redspace.ironsspellbooks.capabilities.magic.ClientSpellTargetingData targeting = io.redspace.ironsspellbooks.player.ClientMagicData.getTargetingData();
            if (!targeting.spellId.isEmpty()) {
                out.println("targeting " + targeting.spellId + " " + targeting.targetUUIDs);
            }
        });
        register(dispatcher, "status", args -> status());
        // The dedicated server's /stop: the server stops and the start ends.
        register(dispatcher, "stop", args -> {
            say("Stopping the server");
            // Only ends the reading loop after this line, and main then stops the server; vanilla
            // /stop halts the server directly and needs level 4.
            stopping = true;
        });
        register(dispatcher, "sleep", args -> {
            // Lying down as in a bed, only at night; the level skips the night once everyone in it has slept.
            if (!player.m_9236_().m_46462_()) {
                throw new IllegalArgumentException("You can sleep only at night");
            }
            player.m_5802_(player.m_20183_());
            say(player.m_7755_().getString() + " lies down to sleep");
        });
        // The server's /op and /deop, run for the console player: its permission level in the command source.
        register(dispatcher, "op", args -> {
            // Changes only the console player's permission; vanilla /op and /deop take player
            // names and change the saved operator list.
            permission = 4;
            say("Made " + player.m_7755_().getString() + " a server operator");
        });
        register(dispatcher, "deop", args -> {
            permission = 0;
            say("Made " + player.m_7755_().getString() + " no longer a server operator");
        });
        register(dispatcher, "respawn", args -> {
            // The death screen's respawn button: the server makes a new player (the client follows it).
            if (player.m_6084_()) {
                throw new IllegalArgumentException(player.m_7755_().getString() + " is not dead");
            }
            player = server.m_6846_().m_11236_(player, false);
            say("Respawned " + describe(player));
        });
        register(dispatcher, "execute", args -> {
            // The vanilla /execute as <target> run <command>: the command runs with the target as its source
            // (and as the acting player when the target is one).
            if (args.length < 4 || !"as".equals(args[0]) || !"run".equals(args[2])) {
                throw new IllegalArgumentException("Usage: /execute as <target> run <command>");
            }
            Entity target = entity(args[1]);
            ServerPlayer console = player;
            player = target instanceof ServerPlayer other ? other : player;
            executor = target;
            try {
                // Vanilla execute as changes only the executing entity; here the source also takes
                // the target's position and level, as if at @s had been added, and no other
                // subcommand is read.
                server.m_129892_().m_230957_(new CommandSourceStack(target, target.m_20182_(), (ServerLevel) target.m_9236_(), permission, server),
                        String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
            } finally {
                player = console;
                executor = null;
            }
        });
        register(dispatcher, "join", args -> {
            // A second player joins (another client on the server): /join <name> [x y z].
            ServerPlayer other = new ServerPlayer(server, player.m_284548_(), arg(args, 0, "name"));
            Vec3 at = args.length >= 4 ? position(args, 1) : player.m_20182_();
            other.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            server.m_6846_().join(other);
            say(describe(other) + " joined the game");
        });
        register(dispatcher, "logout", args -> {
            // The player leaves the server with its client; it is kept, as its saved data would be, for /login.
            server.m_6846_().leave(player);
            Minecraft.m_91087_().leave();
            say(player.m_7755_().getString() + " left the game");
        });
        register(dispatcher, "login", args -> {
            server.m_6846_().join(player);
            Minecraft.m_91087_().join(player);
            say(describe(player) + " joined the game");
        });
        register(dispatcher, "sneak", args -> {
            player.m_20260_("on".equals(arg(args, 0, "on|off")));
            say("Sneaking " + (player.m_6144_() ? "on" : "off"));
        });
        register(dispatcher, "inventory", args -> {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                if (!player.m_150109_().m_8020_(slot).m_41619_()) {
                    out.println("slot " + slot + ": " + describe(player.m_150109_().m_8020_(slot)));
                }
            }
        });
        register(dispatcher, "xp", args -> {
            // No target and no levels unit: vanilla /xp add takes targets and may add levels
            // instead of points.
            if (!"add".equals(arg(args, 0, "add"))) {
                throw new IllegalArgumentException("Usage: /xp add <points>");
            }
            player.m_6756_(Integer.parseInt(arg(args, 1, "points")));
            say("Gave " + args[1] + " experience points to " + player.m_7755_().getString());
        });
        register(dispatcher, "swaphands", args -> {
            ItemStack main = player.m_21205_();
            player.m_21008_(InteractionHand.MAIN_HAND, player.m_21206_());
            player.m_21008_(InteractionHand.OFF_HAND, main);
            say("Swapped the items in the main hand and offhand");
        });
        register(dispatcher, "spellwheel", args -> {
            io.redspace.ironsspellbooks.api.magic.SpellSelectionManager wheel = new io.redspace.ironsspellbooks.api.magic.SpellSelectionManager(player);
            if (args.length > 0) {
                int index = Integer.parseInt(args[0]);
                if (index < 0 || index >= wheel.getAllSpells().size()) {
                    throw new IllegalArgumentException("No spell " + index + " in the spell wheel");
                }
                wheel.castOption(player, index);
                return;
            }
            for (int i = 0; i < wheel.getAllSpells().size(); i++) {
                io.redspace.ironsspellbooks.api.magic.SpellSelectionManager.SelectionOption option = wheel.getAllSpells().get(i);
                out.println("[" + i + "] " + option.spellData().getSpell().getSpellId() + " " + option.spellData().getLevel() + " from " + option.slot() + " " + option.slotIndex());
            }
        });
        register(dispatcher, "jei", args -> {
            if (!ModList.get().isLoaded("jei")) {
                throw new IllegalArgumentException("JEI is not loaded");
            }
            // JEI starting: it calls each plugin's registerRecipes, here Iron's Spells' plugin; the info pages it shows.
            for (mezz.jei.library.load.registration.RecipeRegistration.Info info : mezz.jei.library.load.registration.RecipeRegistration.run(new io.redspace.ironsspellbooks.jei.JeiPlugin()).infos) {
                out.println("info " + ForgeRegistries.ITEMS.getKey(info.stack().m_41720_()) + ": " + info.description().stream().map(Component::getString).toList());
            }
        });
        register(dispatcher, "creative", this::creative);
        register(dispatcher, "loot", this::loot);
        if (mods.contains("carryon")) {
            // Carry On's pickup (shift + right click with empty hands) on an entity.
            register(dispatcher, "pickup", args -> {
                Entity target = entity(arg(args, 0, "target"));
                boolean allowed = tschipp.carryon.events.EntityPickupEvent.tryPickup(player, target);
                say((allowed ? "Picked up " : "Cannot pick up ") + describe(target));
            });
        }
        if (mods.contains("touhou_little_maid")) {
            // A maid's bauble slots (her inventory screen): puts the item in the first empty one.
            register(dispatcher, "bauble", args -> {
                if (!(entity(arg(args, 0, "maid")) instanceof com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid maid)) {
                    throw new IllegalArgumentException(args[0] + " is not a maid");
                }
                Item item = item(arg(args, 1, "item"));
                com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler baubles = maid.getMaidBauble();
                int slot = 0;
                while (slot < baubles.getSlots() && !baubles.getStackInSlot(slot).m_41619_()) {
                    slot++;
                }
                if (slot == baubles.getSlots()) {
                    throw new IllegalArgumentException("No empty bauble slot");
                }
                baubles.setStackInSlot(slot, new ItemStack(item));
                say("Put " + ForgeRegistries.ITEMS.getKey(item) + " in bauble slot " + slot + " of " + describe(maid));
            });
        }
        if (mods.contains("yes_steve_model")) {
            // Yes Steve Model's model menu: a model of this height and width scale for the player or the target (a maid
            // is then drawn with it by Touhou Little Maid).
            register(dispatcher, "ysm", args -> {
                LivingEntity target = args.length > 2 ? living(args[2]) : player;
                attachYsmModel(target, Float.parseFloat(arg(args, 0, "height scale")), Float.parseFloat(arg(args, 1, "width scale")));
                if (target instanceof com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid maid) {
                    maid.setYsmModel(true);
                }
                say("Picked a Yes Steve Model model (height " + args[0] + ", width " + args[1] + ") for " + describe(target));
            });
        }
        if (mods.contains("epicfight")) {
            // Epic Fight's mode switch key: battle or vanilla.
            register(dispatcher, "epicfight", args -> {
                String mode = arg(args, 0, "battle|vanilla");
                if (!"battle".equals(mode) && !"vanilla".equals(mode)) {
                    throw new IllegalArgumentException("Usage: /epicfight battle|vanilla");
                }
                yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class)
                        .setEpicFightMode("battle".equals(mode));
                say("Switched to " + mode + " mode");
            });
        }
    }

    private static String arg(String[] args, int index, String name) {
        if (index >= args.length || args[index].isEmpty()) {
            throw new IllegalArgumentException("Missing argument: <" + name + ">");
        }
        return args[index];
    }

    private static ResourceLocation id(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) {
            throw new IllegalArgumentException("Invalid id: " + text);
        }
        return id;
    }

    private static Item item(String text) {
        ResourceLocation id = id(text);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Only a bare id is read; vanilla's item argument also takes an NBT compound after it.
        if (item == null || (item == Items.f_41852_ && !"minecraft:air".equals(id.toString()))) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        return item;
    }

    /** An entity by its id number, the player as @s, or the nearest entity of a type id. */
    private Entity entity(String text) {
        // Unlike vanilla selectors, a bare number is an entity id and any other text is a type id
        // giving the nearest such entity; only @s of the selectors is read, and player names and
        // UUIDs are not.
        ServerLevel level = player.m_284548_();
        if ("@s".equals(text)) {
            return player;
        }
        if (text.chars().allMatch(Character::isDigit)) {
            Entity found = level.m_6815_(Integer.parseInt(text));
            if (found == null) {
                throw new IllegalArgumentException("No entity was found with id " + text);
            }
            return found;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(text));
        return java.util.stream.StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(e -> e != player && !e.m_213877_() && type != null && e.m_6095_() == type)
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElseThrow(() -> new IllegalArgumentException("No entity was found: " + text));
    }

    private LivingEntity living(String text) {
        if (entity(text) instanceof LivingEntity living) {
            return living;
        }
        throw new IllegalArgumentException(text + " is not a living entity");
    }

    private Vec3 position(String[] args, int from) {
        // Reads absolute numbers and ~ offsets; vanilla's ^ local coordinates are not read, and ~
        // counts from the player, not from a non-player /execute target as vanilla would.
        Vec3 base = player.m_20182_();
        double[] xyz = new double[3];
        for (int i = 0; i < 3; i++) {
            String part = arg(args, from + i, "x y z");
            double origin = i == 0 ? base.f_82479_ : i == 1 ? base.f_82480_ : base.f_82481_;
            xyz[i] = part.startsWith("~") ? origin + (part.length() > 1 ? Double.parseDouble(part.substring(1)) : 0.0D) : Double.parseDouble(part);
        }
        return new Vec3(xyz[0], xyz[1], xyz[2]);
    }

    private static String describe(Entity entity) {
        return entity.m_7755_().getString() + " (id " + entity.m_19879_() + ")";
    }

    private void cast(String[] args) {
        io.redspace.ironsspellbooks.api.spells.AbstractSpell spell = io.redspace.ironsspellbooks.api.registry.SpellRegistry.getSpell(id(arg(args, 0, "spell")));
        if (spell == io.redspace.ironsspellbooks.api.registry.SpellRegistry.none()) {
            throw new IllegalArgumentException("Unknown spell: " + args[0]);
        }
        int level = args.length > 1 ? Integer.parseInt(args[1]) : spell.getMinLevel();
        io.redspace.ironsspellbooks.capabilities.magic.MagicManager.castSpell(player, spell, level, io.redspace.ironsspellbooks.api.spells.CastSource.COMMAND);
    }

    private void give(String[] args) {
        // No target is read, unlike vanilla /give <targets> <item> [count], and the count makes
        // one stack even past the item's stack size, where vanilla splits it into full stacks.
        Item item = item(arg(args, 0, "item"));
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        ItemStack stack = new ItemStack(item, count);
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
        say("Gave " + count + " [" + ForgeRegistries.ITEMS.getKey(item) + "] to " + player.m_7755_().getString());
    }

    private void summon(String[] args) {
        // Vanilla's NBT argument is not read.
        ResourceLocation id = id(arg(args, 0, "entity"));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            throw new IllegalArgumentException("Unknown entity: " + id);
        }
        ServerLevel level = player.m_284548_();
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            throw new IllegalArgumentException("Unable to summon entity");
        }
        Vec3 at = args.length >= 4 ? position(args, 1) : player.m_20182_();
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, new net.minecraft.world.DifficultyInstance(), MobSpawnType.COMMAND, null, null);
        }
        if (!level.m_7967_(entity)) {
            throw new IllegalArgumentException("Unable to summon entity");
        }
        say("Summoned new " + describe(entity));
    }

    private void effect(String[] args) {
        String mode = arg(args, 0, "give|clear");
        // Clear needs a target and removes every effect, while vanilla may omit the target and
        // clear one named effect; give has no hideParticles argument.
        LivingEntity target = living(arg(args, 1, "target"));
        if ("clear".equals(mode)) {
            target.m_21219_();
            say("Removed every effect from " + describe(target));
            return;
        }
        if (!"give".equals(mode)) {
            throw new IllegalArgumentException("Usage: /effect give|clear <target> [effect] [seconds] [amplifier]");
        }
        ResourceLocation id = id(arg(args, 2, "effect"));
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) {
            throw new IllegalArgumentException("Unknown effect: " + id);
        }
        int seconds = args.length > 3 ? Integer.parseInt(args[3]) : effect.m_8093_() ? 1 : 30;
        int amplifier = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        if (!target.m_7292_(new MobEffectInstance(effect, effect.m_8093_() ? seconds : seconds * 20, amplifier))) {
            throw new IllegalArgumentException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        }
        say("Applied effect " + id + " to " + describe(target));
    }

    /** As vanilla, /tp moves the command's source; Forge's teleport command event comes first (cancelled: it stays). */
    private void teleport(String[] args) {
        Entity mover = executor != null ? executor : player;
        // Only the source moves, since vanilla's tp <targets> forms are not read; teleporting to
        // an entity keeps the mover's rotation, whereas vanilla gives it the destination's
        // rotation.
        Entity target = args.length >= 3 ? null : entity(arg(args, 0, "target"));
        Vec3 at = target == null ? position(args, 0) : target.m_20182_();
        ServerLevel level = (ServerLevel) (target == null ? mover : target).m_9236_();
        boolean turn = target == null && args.length >= 5;
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand(mover, at.f_82479_, at.f_82480_, at.f_82481_))) {
            mover.m_264318_(level, at.f_82479_, at.f_82480_, at.f_82481_, java.util.Set.of(),
                    turn ? Float.parseFloat(args[3]) : mover.m_146908_(), turn ? Float.parseFloat(args[4]) : mover.m_146909_());
        }
        say("Teleported " + mover.m_7755_().getString() + " to " + format(mover.m_20182_()));
    }

    /** The player's right click: on an entity when one is named, else with the main-hand item. */
    private void use(String[] args) {
        if (args.length >= 3) {
            // Right click on a block's top face.
            Vec3 at = position(args, 0);
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                    new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D), net.minecraft.core.Direction.UP, pos, false);
            ItemStack stack = player.m_21205_();
            say("Used " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " on " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": "
                    + stack.m_41661_(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
            return;
        }
        if (args.length > 0) {
            Entity target = entity(args[0]);
            say("Used on " + describe(target) + ": " + target.m_6096_(player, InteractionHand.MAIN_HAND));
            return;
        }
        ItemStack stack = player.m_21205_();
        say("Used " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + ": "
                + stack.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19089_());
    }

    /** Iron's Spells' arcane anvil: the main-hand spell book and the off-hand spell slot upgrade give as the result the
     * book with one more slot, up to the upgrade's maximum; taking it replaces the book and uses up the upgrade. */
    private void anvil() {
        ItemStack book = player.m_21205_();
        ItemStack upgrade = player.m_21206_();
        if (!(upgrade.m_41720_() instanceof io.redspace.ironsspellbooks.item.SpellSlotUpgradeItem slots)
                || !(book.m_41720_() instanceof io.redspace.ironsspellbooks.item.UniqueSpellBook)
                || !io.redspace.ironsspellbooks.api.spells.ISpellContainer.isSpellContainer(book)
                || io.redspace.ironsspellbooks.api.spells.ISpellContainer.get(book).getMaxSpellCount() >= slots.getMaxSlots()) {
            throw new IllegalArgumentException("The arcane anvil has no result for these items");
        }
        io.redspace.ironsspellbooks.api.spells.ISpellContainer old = io.redspace.ironsspellbooks.api.spells.ISpellContainer.get(book);
        io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable grown = io.redspace.ironsspellbooks.api.spells.ISpellContainer
                .create(old.getMaxSpellCount() + 1, old.isSpellWheel(), old.mustEquip()).mutableCopy();
        for (io.redspace.ironsspellbooks.api.spells.SpellSlot slot : old.getActiveSpells()) {
            grown.addSpellAtIndex(slot.getSpell(), slot.getLevel(), slot.index(), slot.isLocked());
        }
        ItemStack result = book.m_41777_();
        io.redspace.ironsspellbooks.api.spells.ISpellContainer.set(result, grown);
        player.m_21008_(InteractionHand.MAIN_HAND, result);
        upgrade.m_41774_(1);
        say("Took " + describe(result) + " from the arcane anvil");
    }

    private void menu(String[] args) {
        Minecraft minecraft = Minecraft.m_91087_();
        String mode = arg(args, 0, "click|close");
        if (player.f_36096_ == null) {
            throw new IllegalArgumentException("No menu is open");
        }
        if ("close".equals(mode)) {
            if (minecraft.f_91080_ != null) {
                minecraft.f_91080_.m_7379_();
            } else {
                player.m_6915_();
            }
            say("Closed the menu");
        } else if ("move".equals(mode)) {
            int index = Integer.parseInt(arg(args, 1, "slot"));
            if (index < 0 || index >= player.f_36096_.f_38839_.size() || !player.f_36096_.f_38839_.get(index).m_8010_(player)) {
                throw new IllegalArgumentException("Cannot move slot " + index);
            }
            say("Moved " + describe(player.f_36096_.m_7648_(player, index)) + " from slot " + index);
        } else if ("click".equals(mode)) {
            int button = Integer.parseInt(arg(args, 1, "id"));
            minecraft.f_91072_.m_105208_(player.f_36096_.f_38840_, button);
            say("Clicked button " + button);
        } else {
            throw new IllegalArgumentException("Usage: /menu click <id>|move <slot>|close");
        }
    }

    /** A stack as count, item id and, for a spell container, its spells and slot count. */
    private static String describe(ItemStack stack) {
        String text = stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (!io.redspace.ironsspellbooks.api.spells.ISpellContainer.isSpellContainer(stack)) {
            return text;
        }
        io.redspace.ironsspellbooks.api.spells.ISpellContainer container = io.redspace.ironsspellbooks.api.spells.ISpellContainer.get(stack);
        StringBuilder spells = new StringBuilder();
        for (io.redspace.ironsspellbooks.api.spells.SpellSlot slot : container.getActiveSpells()) {
            spells.append(spells.length() == 0 ? "" : ", ").append(slot.index()).append('=').append(slot.getSpell().getSpellId()).append(' ').append(slot.getLevel());
        }
        return text + " spells " + container.getActiveSpells().size() + "/" + container.getMaxSpellCount() + " [" + spells + "]";
    }

    /** The creative inventory: a tab's items as Forge builds them (the tab's list, then the contents event on the mod
     * bus); with an index, the player takes that stack. */
    private void creative(String[] args) {
        net.minecraft.world.item.CreativeModeTab tab = net.minecraftforge.registries.ForgeRegistry.of(Registries.f_279569_).getValue(id(arg(args, 0, "tab")));
        if (tab == null) {
            throw new IllegalArgumentException("Unknown tab: " + args[0]);
        }
        List<ItemStack> items = tab.m_260957_();
        FMLJavaModLoadingContext.get().getModEventBus().post(new net.minecraftforge.event.BuildCreativeModeTabContentsEvent(tab, items));
        if (args.length < 2) {
            for (int i = 0; i < items.size(); i++) {
                out.println("[" + i + "] " + describe(items.get(i)));
            }
            return;
        }
        int index = Integer.parseInt(args[1]);
        if (index < 0 || index >= items.size()) {
            throw new IllegalArgumentException("No item " + index + " in " + args[0]);
        }
        ItemStack stack = items.get(index).m_41777_();
        String text = describe(stack);
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
        say("Took " + text);
    }

    /** Rolls a loot table n times: the stand-in host has no table contents, so each roll is the empty list passed
     * through Forge's global loot modifiers; prints what came out. */
    private void loot(String[] args) {
        if (!"chest".equals(arg(args, 0, "chest"))) {
            throw new IllegalArgumentException("Usage: /loot chest <table> [rolls]");
        }
        ResourceLocation table = id(arg(args, 1, "table"));
        int rolls = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        java.util.Map<String, Integer> drops = new java.util.TreeMap<>();
        for (int i = 0; i < rolls; i++) {
            for (ItemStack stack : net.minecraftforge.common.ForgeHooks.modifyLoot(table, new it.unimi.dsi.fastutil.objects.ObjectArrayList<>(),
                    new net.minecraft.world.level.storage.loot.LootContext(player.m_9236_().f_46441_, table))) {
                drops.merge(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), stack.m_41613_(), Integer::sum);
            }
        }
        say("Rolled " + table + " " + rolls + " times: " + drops);
    }

    private static String format(Vec3 v) {
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** The player and the entities within 32 blocks: type, position, health, effects, attributes, mana. */
    private void status() {
        io.redspace.ironsspellbooks.api.magic.MagicData magic = io.redspace.ironsspellbooks.api.magic.MagicData.getPlayerMagicData(player);
        out.println("player " + describe(player) + " in " + player.m_9236_().m_46472_().m_135782_() + " at " + format(player.m_20182_())
                + " health " + player.m_21223_() + "/" + player.m_21233_()
                + " mana " + magic.getMana() + (magic.isCasting() ? " casting " + magic.getCastingSpellId() + " " + magic.getCastDurationRemaining() : ""));
        // As the debug screen: the biome at the player's feet.
        out.println("  biome " + player.m_9236_().m_204166_(player.m_20183_()).m_203543_().map(key -> key.m_135782_().toString()).orElse("?"));
        if (player.m_150110_().f_35936_) {
            out.println("  may fly");
        }
        statusDetails(player);
        ServerLevel level = player.m_284548_();
        for (Entity entity : level.m_8583_()) {
            if (entity == player || entity.m_213877_() || entity.m_20280_(player) > 32.0D * 32.0D) {
                continue;
            }
            StringBuilder line = new StringBuilder("entity ").append(entity.m_19879_()).append(' ')
                    .append(EntityType.m_20613_(entity.m_6095_())).append(" at ").append(format(entity.m_20182_()));
            if (entity instanceof LivingEntity living) {
                line.append(" health ").append(living.m_21223_()).append('/').append(living.m_21233_());
            }
            out.println(line);
            out.println("  data " + entity.m_20088_().values());
            if (entity instanceof io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.NeutralWizard wizard) {
                out.println("  mana " + wizard.getMagicData().getMana());
            }
            if (entity instanceof LivingEntity living) {
                statusDetails(living);
            }
        }
        for (ServerLevel each : server.m_129785_()) {
            out.println("level " + each.m_46472_().m_135782_() + " day time " + each.m_46468_());
        }
    }

    private void statusDetails(LivingEntity entity) {
        for (MobEffectInstance effect : entity.m_21220_()) {
            out.println("  effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) + " amplifier " + effect.m_19564_()
                    + " duration " + effect.m_19557_());
        }
        for (AttributeInstance instance : entity.m_21204_().m_22170_()) {
            if (instance.m_22135_() != instance.m_22115_()) {
                out.println("  attribute " + ForgeRegistries.ATTRIBUTES.getKey(instance.m_22099_()) + " " + instance.m_22135_());
            }
        }
    }
}
