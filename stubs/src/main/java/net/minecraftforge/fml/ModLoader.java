package net.minecraftforge.fml;
// Stand-in for Forge 1.20.1's mod loading (FML), the entry the stand-in start calls: finds the @Mod classes and
// @Mod.EventBusSubscriber classes in the class files (read with ASM, nothing loaded early), constructs each mod, then
// posts on the mod bus, in Forge's order: RegisterEvent per registry, attribute creation and modification, common
// setup, client setup (on the client). Run folder: system property forge.gameDir, else the working directory.

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class ModLoader {
    /** Vanilla registries go first, in this order (entries of later ones use earlier ones); the rest by name. */
    private static final List<String> ORDER = List.of("minecraft:attribute", "minecraft:sound_event", "minecraft:mob_effect",
            "minecraft:block", "minecraft:entity_type", "minecraft:item", "minecraft:menu", "minecraft:creative_mode_tab");

    private static final List<String> VANILLA_HOLDERS = List.of("net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items");

    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    /** The scan data: the classes found carrying each class annotation (by descriptor), as Forge keeps it for mods. */
    private static final Map<String, List<String>> ANNOTATED = new LinkedHashMap<>();

    public static Path gameDir() {
        return Paths.get(System.getProperty("forge.gameDir", System.getProperty("user.dir")));
    }

    /** The names of the scanned classes that carry the annotation with this descriptor. */
    public static List<String> annotatedWith(String descriptor) {
        return ANNOTATED.getOrDefault(descriptor, List.of());
    }

    /** The constructed @Mod instances by mod id. */
    public static Map<String, Object> getMods() {
        return MODS;
    }

    /**
     * The start's entry: loads the mods found in the class path's directories (where the mod's classes are compiled
     * to) through the class loader of this class (the mixin loader when the game runs in one).
     */
    public static void loadMods(Dist dist) {
        loadMods(ModLoader.class.getClassLoader(), dist, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(Paths::get).filter(Files::isDirectory).toArray(Path[]::new));
    }

    public static void loadMods(ClassLoader loader, Dist dist, Path... roots) {
        // Minecraft's bootstrap: the vanilla holder classes are loaded (and may add their entries to the registries) first.
        for (String holder : VANILLA_HOLDERS) {
            try {
                Class.forName(holder, true, loader);
            } catch (ClassNotFoundException ignored) {
                // A holder the stand-in does not have.
            }
        }
        ForgeMod.register(FMLJavaModLoadingContext.get().getModEventBus());
        Scan scan = new Scan();
        for (Path root : roots) {
            scan.root(root);
        }
        try {
            for (Map.Entry<String, String> mod : dependenciesFirst(scan.mods, loader).entrySet()) {
                String modId = mod.getValue();
                ModList.get().setLoaded(modId, true);
                ModLoadingContext.get().setActiveModId(modId);
                MODS.put(modId, Class.forName(mod.getKey(), true, loader).getDeclaredConstructor().newInstance());
                for (Subscriber sub : List.copyOf(scan.subscribers)) {
                    // A subscriber without a modid goes to whichever mod is constructed first;
                    // Forge gives it to the mod whose file holds the class.
                    if (sub.modid.isEmpty() || sub.modid.equals(modId)) {
                        scan.subscribers.remove(sub);
                        if (sub.dists.contains(dist.name())) {
                            Mod.EventBusSubscriber.Bus.valueOf(sub.bus).bus().register(Class.forName(sub.className, true, loader));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Couldn't construct mods", e);
        } finally {
            ModLoadingContext.get().setActiveModId("minecraft");
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<ForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistry.all());
        registries.sort(Comparator.comparing((ForgeRegistry<?> r) -> {
            int at = ORDER.indexOf(r.getRegistryName().toString());
            return at < 0 ? ORDER.size() : at;
        }).thenComparing(r -> r.getRegistryName().toString()));
        for (ForgeRegistry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry));
        }
        postAttributeEvents(modBus);
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        // Listeners run one after another on this thread; Forge dispatches setup events to mods in
        // parallel, which is what enqueueWork is for.
        modBus.post(common);
        common.runEnqueuedWork();
        // On the dedicated server nothing follows common setup here; Forge posts
        // FMLDedicatedServerSetupEvent, then the inter-mod and load-complete events, on both
        // sides.
        if (dist == Dist.CLIENT) {
            FMLClientSetupEvent client = new FMLClientSetupEvent();
            modBus.post(client);
            client.runEnqueuedWork();
        }
    }

    /** The mods in construction order: a mod after the mods its META-INF/mods.toml names as dependencies. */
    private static Map<String, String> dependenciesFirst(Map<String, String> mods, ClassLoader loader) {
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                String section = null;
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        line = line.trim();
                        if (line.startsWith("[")) {
                            section = line.startsWith("[[dependencies.") ? line.substring(15, line.indexOf(']')) : null;
                        } else if (section != null && line.replace(" ", "").startsWith("modId=")) {
                            dependencies.computeIfAbsent(section, k -> new ArrayList<>()).add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> classById = new LinkedHashMap<>();
        mods.forEach((className, modId) -> classById.put(modId, className));
        Map<String, String> ordered = new LinkedHashMap<>();
        Set<String> visiting = new HashSet<>();
        classById.keySet().forEach(modId -> addAfterDependencies(modId, classById, dependencies, ordered, visiting));
        return ordered;
    }

    private static void addAfterDependencies(String modId, Map<String, String> classById, Map<String, List<String>> dependencies,
                                             Map<String, String> ordered, Set<String> visiting) {
        // Every dependency entry puts the mod after its target, whatever its ordering value, and a
        // cycle is passed over; Forge orders only for AFTER or BEFORE and reports a cycle as a
        // loading error.
        if (!classById.containsKey(modId) || !visiting.add(modId)) {
            return;
        }
        for (String dependency : dependencies.getOrDefault(modId, List.of())) {
            addAfterDependencies(dependency, classById, dependencies, ordered, visiting);
        }
        ordered.put(classById.get(modId), modId);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void postAttributeEvents(IEventBus modBus) {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> all = new LinkedHashMap<>((Map) DefaultAttributes.all());
        EntityAttributeModificationEvent modification = new EntityAttributeModificationEvent(all);
        modBus.post(modification);
        modification.apply();
        all.forEach(DefaultAttributes::put);
    }

    private record Subscriber(String className, String modid, String bus, List<String> dists) {
    }

    /** Reads the class-level annotations of every class file under the roots. */
    private static final class Scan {
        final Map<String, String> mods = new LinkedHashMap<>();
        final List<Subscriber> subscribers = new ArrayList<>();

        void root(Path root) {
            if (Files.isDirectory(root)) {
                walk(root);
            } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                try (FileSystem jar = FileSystems.newFileSystem(root)) {
                    walk(jar.getPath("/"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        private void walk(Path dir) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(new ClassReader(in));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private void read(ClassReader reader) {
            String className = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    ANNOTATED.computeIfAbsent(descriptor, d -> new ArrayList<>()).add(className);
                    if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                mods.put(className, (String) value);
                            }
                        };
                    }
                    if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                        return null;
                    }
                    String[] modid = {""};
                    String[] bus = {"FORGE"};
                    List<String> dists = new ArrayList<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            modid[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String desc, String value) {
                            bus[0] = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String desc, String value) {
                                    dists.add(value);
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            subscribers.add(new Subscriber(className, modid[0], bus[0],
                                    dists.isEmpty() ? List.of("CLIENT", "DEDICATED_SERVER") : dists));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}
