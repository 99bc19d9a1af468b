// Stand-in for Fabric Loader's mixin bootstrap: a Java agent that applies the mod's mixins with sponge-mixin.
package standin.agent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Premain: reads the mixin configs named by fabric.mod.json and applies them to classes as they load. */
public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", "standin/agent/"};

    private final IMixinTransformer transformer;
    private final ClassLoader appLoader = ClassLoader.getSystemClassLoader();

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            start(inst);
        } catch (Throwable t) {
            // Thrown out of premain, the JVM aborts with a native dump on stdout; end plainly instead.
            System.err.println("[standin] mixin setup failed:");
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(Instrumentation inst) throws Exception {
        List<String> configs = mixinConfigs();
        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        StandinPlatformAgent.gotoPhase(MixinEnvironment.Phase.INIT);
        StandinPlatformAgent.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandinMixinService.transformerFactory().createTransformer();
        // The first call selects and prepares the configs; a broken config fails here, loudly.
        byte[] own = StandinMixinService.readBytes(MixinAgent.class.getName());
        transformer.transformClassBytes(MixinAgent.class.getName(), MixinAgent.class.getName(), own);
        inst.addTransformer(new MixinAgent(transformer));
        System.err.println("[standin] mixin agent ready, configs " + configs);
    }

    /** The "mixins" entries of every fabric.mod.json on the class path, as Fabric reads them (server-only ones left out). */
    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    configs.add(entry.getAsString());
                } else {
                    JsonObject o = entry.getAsJsonObject();
                    String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (!env.equals("server")) {
                        configs.add(o.get("config").getAsString());
                    }
                }
            }
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (className == null || redefined != null || loader != appLoader
                || className.contains("$$Lambda") || className.contains("/0x")) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        String name = className.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes); // synchronized inside Mixin
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unmixed: report it and make the load fail.
            System.err.println("[standin] mixin transformation of " + name + " failed:");
            t.printStackTrace();
            return new byte[16]; // "Incompatible magic value 0 in class file <name>"
        }
    }
}
