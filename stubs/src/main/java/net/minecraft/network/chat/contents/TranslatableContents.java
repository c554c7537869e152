package net.minecraft.network.chat.contents;
// Stand-in for Minecraft 1.20.1's TranslatableContents: a translation key with arguments, resolved when printed
// from every assets/<ns>/lang/en_us.json on the classpath (read once, on first use).

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> language;
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        String pattern = language().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // Minecraft takes only %s and %%, and for a bad index or another letter shows the
                // translated pattern unfilled; here %d is filled too and a missing argument
                // becomes empty text.
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        return m.appendTail(sb).toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            try {
                List<URL> roots = Collections.list(TranslatableContents.class.getClassLoader().getResources("assets"));
                for (URL root : roots) {
                    List<String> files = new ArrayList<>();
                    if ("jar".equals(root.getProtocol())) {
                        try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                            jar.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(files::add);
                        }
                    } else if ("file".equals(root.getProtocol())) {
                        try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                            dirs.forEach(d -> files.add("assets/" + d.getFileName() + "/lang/en_us.json"));
                        }
                    }
                    for (String file : files) {
                        try (InputStream in = TranslatableContents.class.getClassLoader().getResourceAsStream(file)) {
                            if (in != null) {
                                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                                    map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Couldn't read the language files", e);
            }
            language = map;
        }
        return language;
    }

    @Override
    public String toString() {
        // Leaves out the fallback, which Minecraft's toString includes when one is set.
        return "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}";
    }
}
