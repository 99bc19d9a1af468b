// Stand-in for Fabric API's attachment persistence and respawn copy: the host's side of attachments.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Attachments {
    private static final Logger LOGGER = LoggerFactory.getLogger("standin");

    private Attachments() {
    }

    /** The persistent values of the target, by attachment id, encoded with their codecs. */
    @SuppressWarnings("unchecked")
    public static JsonObject save(AttachmentTarget target) {
        JsonObject out = new JsonObject();
        for (Map.Entry<AttachmentType<?>, Object> e : target.standin$attachments().entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            if (type.isPersistent()) out.add(type.identifier().toString(), type.persistenceCodec().encodeJson(e.getValue()));
        }
        return out;
    }

    /** Attaches the values saved by {@link #save}; unknown ids and values that fail to decode are skipped with a warning. */
    public static void load(AttachmentTarget target, JsonObject saved) {
        for (String id : saved.keySet()) {
            AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(id));
            if (type == null || !type.isPersistent()) {
                LOGGER.warn("Skipping saved attachment {}: no persistent attachment type with that id", id);
                continue;
            }
            try {
                target.standin$attachments().put(type, type.persistenceCodec().decodeJson(saved.get(id)));
            } catch (RuntimeException ex) {
                LOGGER.warn("Skipping saved attachment {}: {}", id, ex.toString());
            }
        }
    }

    /**
     * Moves attached values from the old player object to the new one on respawn: all of them when
     * the player did not die ({@code died} false), else only the copy-on-death ones.
     */
    public static void copyOnRespawn(AttachmentTarget from, AttachmentTarget to, boolean died) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.standin$attachments().entrySet()) {
            if (!died || e.getKey().copyOnDeath()) to.standin$attachments().put(e.getKey(), e.getValue());
        }
    }
}
