package net.minecraftforge.fml.loading;
// Stand-in for the part of Forge's loader that applies mixins: a child-first class loader for the game (stubs) and the
// mod, whose classes pass through sponge-mixin with the mixin configs each mod's manifest names (MixinConfigs) and
// MixinExtras; libraries stay with the parent.

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinLoading {
    /** Library packages (the jars on the class path) and this loader itself: always from the parent. */
    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.", "org.objectweb.",
            "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "it.unimi.", "org.joml.",
            "org.lwjgl.", "org.jetbrains.", "org.intellij.", "org.checkerframework.", "net.jodah.", "org.apache.",
            "net.neoforged.", "org.codehaus.", "net.minecraftforge.fml.loading.MixinLoading"
    };
    static volatile ClassLoader current;
    private static IMixinTransformer transformer;

    private MixinLoading() {
    }

    /**
     * A new class loader in which the game and mod classes are loaded child-first with the mixins applied. Mixin itself
     * boots once per process, on the first call.
     */
    public static synchronized ClassLoader createClassLoader() {
        // Each call builds a new loader that defines the game and mod classes again, whereas Forge
        // runs the game in a single transforming loader; MixinLoadingService then resolves classes
        // through this newest one.
        current = new Loader(MixinLoading.class.getClassLoader(), transformer());
        return current;
    }

    /** Runs {@code mainClass.main(args)} loaded through a new mixin class loader, as Forge starts the game. */
    public static void launch(String mainClass, String[] args) throws Exception {
        ClassLoader loader = createClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        // Runs main by reflection in the new loader, in place of Forge's launch through
        // ModLauncher.
        Class.forName(mainClass, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            // MixinExtras registers its extension on the active transformer, so the transformer comes first.
            transformer = MixinLoadingService.transformerFactory.createTransformer();
            MixinExtrasBootstrap.init();
            try {
                // The phase change is not public in Mixin; a launcher makes it once its configs are in.
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin phase change failed", e);
            }
        }
        return transformer;
    }

    /** The mixin configs named by the MixinConfigs attribute of each mod's manifest: the META-INF/MANIFEST.MF beside a
     * META-INF/mods.toml on the class path (in the mod's jar, or its classes folder). */
    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL modsToml : Collections.list(MixinLoading.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = new URL(modsToml, "MANIFEST.MF").openStream()) {
                    String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (names != null) {
                        for (String name : names.split(",")) {
                            configs.add(name.trim());
                        }
                    }
                } catch (FileNotFoundException noManifest) {
                    // A mod without a manifest has no mixins.
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    static byte[] readClass(String name) throws IOException {
        try (InputStream in = MixinLoading.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static final class Loader extends ClassLoader {
        static {
            registerAsParallelCapable();
        }

        private final IMixinTransformer transformer;

        Loader(ClassLoader parent, IMixinTransformer transformer) {
            super("mixin", parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (isParentFirst(name)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    byte[] bytes;
                    try {
                        bytes = readClass(name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes != null) {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    } else {
                        // Classes Mixin makes up (argument bundles and the like) have no class file.
                        bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                        if (bytes == null) {
                            return super.loadClass(name, resolve);
                        }
                    }
                    int dot = name.lastIndexOf('.');
                    if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
                        definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
                    }
                    type = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }
}
