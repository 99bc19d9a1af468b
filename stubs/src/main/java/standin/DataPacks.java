// Stand-in for the game's data pack loading: the JSON files under data/<namespace>/<folder>/ in the class path's folders.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class DataPacks {
    private DataPacks() {
    }

    /** Every {@code data/<namespace>/<folder>/<path>.json} on the class path, by {@code <namespace>:<path>}. */
    public static Map<Identifier, JsonObject> load(String folder) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(DataPacks.class.getClassLoader().getResources("data"))) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(url.toURI()))) {
                    for (Path ns : namespaces) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        List<Path> files;
                        try (Stream<Path> walk = Files.walk(dir)) {
                            files = walk.filter(f -> f.toString().endsWith(".json")).toList();
                        }
                        for (Path f : files) {
                            String path = dir.relativize(f).toString().replace('\\', '/');
                            out.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString(),
                                    path.substring(0, path.length() - 5)), JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data/*/" + folder, e);
        }
        return out;
    }
}
