/*
 * Runs the client side of a TestGame to check what reaches the screen and the renderer. This
 * covers the pet HUD line, a pet's skin tint and slime flip in its render state and pose, and the
 * client state kept across a connection. Tests drive the server with commands and ActionPayloads.
 * They then draw frames with MC.render and read the texts, render states and poses of the last
 * frame. ClientGame also records the actions sent to the server; the connection test reads that
 * record for the volume sent on joining.
 */
package de.milatec.client;

import static de.milatec.client.ClientGame.MC;
import static de.milatec.client.ClientGame.SENT;
import static de.milatec.client.ClientGame.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import de.milatec.net.Network;
import de.milatec.net.Network.ActionPayload;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

import standin.Net;

/** C6 the HUD, C7 the render hooks, C8 the connection. */
class ClientHudAndRenderTest {
    /** The HUD line of the last frame (drawn right of the egg icon), or null. */
    private static Component hudLine() {
        // The first text drawn at x 21 in the last frame counts as the HUD line. The result is
        // null when no text is there, as when the HUD is turned off.
        return MC.lastFrame().texts().stream().filter(t -> t.x() == 21)
                .map(GuiGraphicsExtractor.Text::component).findFirst().orElse(null);
    }

    /** Draws a frame; its HUD line is the expected one for the seconds read just before or after it. */
    private static void assertHud(IntSupplier secs, IntFunction<Component> line) {
        // The seconds are read both before and after the frame because the timer may tick over
        // between reading and drawing; the drawn line passes if it matches either value. For
        // example, reading 5 before and 4 after accepts the line built for 5 or for 4.
        int before = secs.getAsInt();
        MC.render(1f);
        int after = secs.getAsInt();
        Component drawn = hudLine();
        assertTrue(line.apply(before).equals(drawn) || line.apply(after).equals(drawn), String.valueOf(drawn));
    }

    @Test
    void theHudShowsTheAbilityTimerAndWhileThePetIsDownTheRedRecoveryClock() {
        try (ClientGame game = new ClientGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player parrot 1");
            game.run("milatec call parrot");
            game.tick(20); // the ability timer comes once a second
            assertHud(ClientPetState::abilitySeconds, s -> Component.translatable("hud.milatec.value",
                    Component.translatable("hud.milatec.parrot"),
                    Component.literal(PetManager.clock(s)).withStyle(ChatFormatting.YELLOW)).withStyle(ChatFormatting.WHITE));
            // The HUD is off for exactly one frame. The flag is restored before the assertion,
            // which reads the frame already drawn without the line.
            ClientConfig.hud = false;
            MC.render(1f);
            ClientConfig.hud = true;
            assertNull(hudLine());

            Mob zombie = EntityTypes.ZOMBIE.spawn(p.level(), 3, 64, 0);
            // 1000 damage from a zombie attack takes the pet down, which switches the line to the
            // red recovering clock counting the parrot's down seconds.
            PetManager.activeEntity(p).hurtServer(p.level(), p.level().damageSources().mobAttack(zombie), 1000f);
            assertHud(() -> ClientPetState.downSeconds("parrot"), s -> Component.translatable("hud.milatec.recovering",
                    ClientPetState.name(PetType.PARROT), PetManager.clock(s)).withStyle(ChatFormatting.RED));
        }
    }

    @Test
    void tintAndFlipPayloadsReachThePetsRenderStateAndTheFlipTurnsItAboutItsMiddle() {
        try (ClientGame game = new ClientGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player slime 1");
            // The tint_gold skin is chosen before the call, so the summoned slime carries a tint,
            // which must not be -1.
            game.run("milatec skins Player slime");
            Net.toServer(p, new ActionPayload(ActionPayload.SKIN, "slime|tint_gold"));
            game.run("milatec call slime");
            Mob slime = PetManager.activeEntity(p);
            Mob untinted = EntityTypes.ZOMBIE.spawn(p.level(), 3, 64, 0);
            game.tick(1); // tracking starts (the tint is sent), then a frame
            EntityRenderDispatcher renderer = MC.getEntityRenderDispatcher();
            LivingEntityRenderState state = renderer.state(slime.getId());
            assertNotEquals(-1, PetManager.tintOf(slime));
            assertEquals(PetManager.tintOf(slime), ((TintState) state).milatec$tint());
            assertEquals(0f, ((SlimeFlipState) state).milatec$flip());
            // The tinted slime's model colour equals its tint, while the untinted zombie keeps
            // opaque white 0xFFFFFFFF.
            assertEquals(PetManager.tintOf(slime), renderer.modelColor(slime.getId())); // white model x tint
            assertEquals(0xFFFFFFFF, renderer.modelColor(untinted.getId()));
            // The pose before the flip, kept to compare with the pose after it.
            Matrix4f still = renderer.pose(slime.getId()).pose();

            // After the flip is sent and one frame is drawn, the state's angle lies strictly
            // between 0 and 360, so the slime is mid-turn and its pose has changed.
            Network.sendFlip(slime, p, 40);
            MC.render(1f);
            state = renderer.state(slime.getId());
            float angle = ((SlimeFlipState) state).milatec$flip();
            assertTrue(angle > 0 && angle < 360, "angle " + angle);
            Matrix4f flipped = renderer.pose(slime.getId()).pose();
            assertNotEquals(still, flipped);
            // The point halfway up the bounding box, divided by the render scale, lands at the
            // same spot under both poses. This shows the flip turns about the middle, not the
            // feet.
            Vector3f middle = new Vector3f(0, state.boundingBoxHeight / 2f / state.scale, 0);
            assertTrue(still.transformPosition(new Vector3f(middle)).equals(flipped.transformPosition(middle), 1e-5f));
        }
    }

    @Test
    void joiningSendsTheVolumeAndDisconnectingClearsTheClientState() {
        // SENT is cleared before the game starts, so the only VOLUME action seen is the one sent
        // on joining, carrying ClientConfig.volume as text.
        SENT.clear();
        try (ClientGame game = new ClientGame()) {
            assertEquals(List.of(String.valueOf(ClientConfig.volume)), sent(ActionPayload.VOLUME));
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player parrot 20");
            game.run("milatec call parrot");
            game.tick(20);
            Mob parrot = PetManager.activeEntity(p);
            Mob zombie = EntityTypes.ZOMBIE.spawn(p.level(), p.getX() + 3, p.getY(), p.getZ());
            // The client-sent TARGET action stores the zombie's id as markedTarget.
            Net.toServer(new ActionPayload(ActionPayload.TARGET, String.valueOf(zombie.getId())));
            assertEquals(zombie.getId(), ClientPetState.markedTarget);
            // Tint, flip and downPet are set by hand so every entry of the state map holds a
            // non-default value before disconnecting.
            SkinTints.set(parrot.getId(), 0xFF00FF00);
            SlimeFlip.start(parrot.getId(), 40);
            ClientPetState.downPet = "cat";
            Map<String, Object> before = state(parrot);

            MC.disconnect();
            Map<String, Object> after = state(parrot);
            // Every entry must change on disconnect and end at the defaults: empty strings, false
            // for the emptiness flags, tint -1 and flip 0.
            for (String k : before.keySet()) assertNotEquals(before.get(k), after.get(k), k);
            assertEquals(Map.of("active", "", "pets", false, "admin", false, "downPet", "", "locked", false,
                    "seals", false, "ability", "", "buffs", "", "tint", -1, "flip", 0f), after);
        }
    }

    /**
     * Collections are reduced to whether they are non-empty, so the two snapshots compare by value
     * instead of holding the live collections.
     */
    private static Map<String, Object> state(Mob pet) {
        return Map.of("active", ClientPetState.active, "pets", !ClientPetState.pets.isEmpty(),
                "admin", ClientPetState.admin, "downPet", ClientPetState.downPet,
                "locked", !ClientPetState.locked.isEmpty(), "seals", !ClientPetState.seals.isEmpty(),
                "ability", ClientPetState.abilityKey, "buffs", PetBuffs.clientActive,
                "tint", SkinTints.get(pet.getId()), "flip", SlimeFlip.angle(pet, 1f));
    }
}
