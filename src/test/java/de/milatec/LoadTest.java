/*
 * Starts a full game and checks that the mod's registration reached each registry it touches: the
 * items and the camp block, the milatec command tree, the clientbound and serverbound payload
 * types, and a mixin accessor on mobs. The single TestGame is closed by try-with-resources, so the
 * registries inspected are those of that running server.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import de.milatec.mixin.MobAccess;
import de.milatec.net.Network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;

import org.junit.jupiter.api.Test;

/** S1: the mod loaded as Fabric loads it registers its content, commands and payloads; mixins apply. */
class LoadTest {
    @Test
    void registersItemsCommandsPayloadsAndMixins() {
        try (TestGame game = new TestGame()) {
            // Each id is looked up under the milatec namespace, and the id is passed as the
            // failure message so a missing one is named.
            for (String id : new String[] {"pet_egg", "talent_crystal", "talent_shard", "talent_altar", "expedition_camp"})
                assertNotNull(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("milatec", id)), id);
            // The camp must be registered as a block item whose block is the same instance held in
            // ModBlocks.
            assertTrue(BuiltInRegistries.ITEM.getValue(MilaTec.id("expedition_camp")) instanceof BlockItem);
            assertSame(ModBlocks.EXPEDITION_CAMP, BuiltInRegistries.BLOCK.getValue(MilaTec.id("expedition_camp")));

            // Finds the top-level milatec literal in the command dispatcher; orElseThrow fails the
            // test if it is absent.
            var root = game.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                    .filter(n -> n.getName().equals("milatec")).findFirst().orElseThrow();
            Set<String> subs = root.getChildren().stream().map(n -> n.getName()).collect(Collectors.toSet());
            // containsAll lets extra subcommands exist without failing the test.
            assertTrue(subs.containsAll(Set.of("call", "rename", "mode", "dismiss", "give", "setlevel", "seal", "lock",
                    "talents", "skins", "expedition", "recover", "sound")), subs.toString());

            Set<Identifier> toClient = PayloadTypeRegistry.clientboundPlay().ids();
            for (var t : new Identifier[] {Network.StatePayload.TYPE.id(), Network.AbilityPayload.TYPE.id(),
                    Network.TintPayload.TYPE.id(), Network.FlipPayload.TYPE.id(), Network.TargetPayload.TYPE.id(),
                    Network.OpenMenuPayload.TYPE.id(), Network.OpenExpeditionsPayload.TYPE.id()})
                assertTrue(toClient.contains(t), t.toString());
            // ActionPayload is the one serverbound type this test requires.
            assertTrue(PayloadTypeRegistry.serverboundPlay().ids().contains(Network.ActionPayload.TYPE.id()));

            Mob zombie = (Mob) EntityTypes.ZOMBIE.create(game.server.overworld(), EntitySpawnReason.COMMAND);
            // The accessor must return a selector of the goal selector's class but not the goal
            // selector itself, so it reaches a distinct selector object.
            assertEquals(zombie.getGoalSelector().getClass(), ((MobAccess) zombie).milatec$targetSelector().getClass());
            assertTrue(((MobAccess) zombie).milatec$targetSelector() != zombie.getGoalSelector());
        }
    }
}
