// Stand-in for Fabric Loader's entrypoint handling: runs the mods' main and client initializers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/** Reads every fabric.mod.json on the class path and runs its entrypoints, once per JVM. */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    /** Creates the "main" entrypoints and calls onInitialize, then the "client" ones and calls onInitializeClient. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        List<JsonObject> mods = readMods();
        for (JsonObject mod : mods) {
            for (String name : entrypoints(mod, "main")) {
                ((ModInitializer) create(name)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String name : entrypoints(mod, "client")) {
                ((ClientModInitializer) create(name)).onInitializeClient();
            }
        }
    }

    private static List<JsonObject> readMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(kind)) {
            for (JsonElement e : all.getAsJsonArray(kind)) {
                // The object form reads only "value"; an "adapter" field, which Fabric Loader uses
                // to pick a language adapter, is ignored here.
                names.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString());
            }
        }
        return names;
    }

    private static Object create(String className) {
        try {
            // Each entrypoint is built with its no-argument constructor, whereas Fabric's default
            // adapter also accepts "Class::member" values naming a static field or method, which
            // fail here.
            return Class.forName(className, true, ModLoader.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + className, e);
        }
    }
}
