// Stand-in for Minecraft's ClientLevel: the client's view of the world; in one process it reads the server level's entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel {
    private final Level source;

    public ClientLevel(Level source) {
        this.source = source;
    }

    public List<Entity> entitiesForRendering() {
        List<Entity> list = new ArrayList<>();
        source.getAllEntities().forEach(list::add);
        return list;
    }
}
