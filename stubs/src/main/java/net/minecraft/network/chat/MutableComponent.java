// Stand-in for Minecraft's MutableComponent: a text part with a style and appended parts.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

/**
 * Style is kept as a set of formatting codes only, without the hex colours, fonts and click and
 * hover events that Minecraft's Style carries.
 */
public class MutableComponent implements Component {
    private final String text; // literal content, or null
    private final String key; // translation key, or null
    private final Object[] args;
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent append(Component part) {
        siblings.add(Objects.requireNonNull(part));
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** Adds the formats; a colour replaces the colour set before. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        // Any format other than BOLD clears every earlier format except BOLD, so ITALIC then
        // UNDERLINE leaves only UNDERLINE, whereas Minecraft replaces only the colour and keeps
        // such flags, and its RESET clears everything.
        for (ChatFormatting f : formats) {
            if (f != ChatFormatting.BOLD) style.removeIf(s -> s != ChatFormatting.BOLD);
            style.add(f);
        }
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style.addAll(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        // Translations come from en_us only, merged from each namespace's file on the class path,
        // whereas the Minecraft client uses the player's selected language.
        StringBuilder sb = new StringBuilder(key == null ? text : format(Lang.get(key), args));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    /** Fills {@code %s} (the next arg) and {@code %1$s} (arg 1); {@code %%} is a percent sign. */
    private static String format(String pattern, Object[] args) {
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A placeholder with no matching argument stays as written while the others are
                // filled, whereas Minecraft then shows the whole pattern unformatted.
                replacement = i >= 0 && i < args.length ? render(args[i]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String render(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /** The en_us texts of every {@code assets/<namespace>/lang/en_us.json} on the class path, read once. */
    private static final class Lang {
        private static final Map<String, String> TEXTS = load();

        static String get(String key) {
            return TEXTS.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            ClassLoader loader = MutableComponent.class.getClassLoader();
            Set<URL> files = new LinkedHashSet<>();
            try {
                for (String namespace : namespaces(loader)) {
                    files.addAll(Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot list the language files", e);
            }
            Map<String, String> texts = new HashMap<>();
            for (URL url : files) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) texts.put(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read " + url, e);
                }
            }
            return texts;
        }

        /** The folder names under {@code assets/} in every class-path folder and jar, plus milatec and minecraft. */
        private static Set<String> namespaces(ClassLoader loader) throws Exception {
            Set<String> names = new LinkedHashSet<>(List.of("minecraft", "milatec"));
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) names.add(d.getName());
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = new JarFile(new File(jar.getJarFileURL().toURI()))) {
                        file.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 1 && p[0].equals("assets"))
                                .forEach(p -> names.add(p[1]));
                    }
                }
            }
            return names;
        }
    }
}
