/*
 * Sets up the mod's client side. It registers five key mappings under one category, receivers that
 * feed server payloads into the client pet state, tints, flips, marked target and screens, a HUD
 * layer drawn after the hotbar, and join and disconnect hooks. At the end of each client tick,
 * queued key presses become ActionPayloads sent to the server or screens opened locally. On
 * disconnect, the per-server client caches are cleared.
 */
package de.milatec.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.milatec.MilaTec;
import de.milatec.net.Network;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class MilaTecClient implements ClientModInitializer {

    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(MilaTec.id("main"));

    /**
     * These key fields are static and assigned once in onInitializeClient, so they are null before
     * it runs.
     */
    static KeyMapping openMenu;
    private static KeyMapping togglePet;
    private static KeyMapping cycleMode;
    static KeyMapping modeWheel;
    private static KeyMapping target;

    @Override
    public void onInitializeClient() {
        openMenu = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.milatec.menu", InputConstants.KEY_BACKSPACE, CATEGORY));
        // Only the menu key has a default binding (backspace). This one and the three after it
        // start unbound until the player assigns a key.
        togglePet = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.milatec.toggle", InputConstants.UNKNOWN.getValue(), CATEGORY));
        cycleMode = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.milatec.mode", InputConstants.UNKNOWN.getValue(), CATEGORY));
        modeWheel = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.milatec.mode_wheel", InputConstants.UNKNOWN.getValue(), CATEGORY));
        target = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.milatec.target", InputConstants.UNKNOWN.getValue(), CATEGORY));

        ClientPlayNetworking.registerGlobalReceiver(Network.StatePayload.TYPE, (p, ctx) -> {
            // The state is updated before a rebuild, so an open PetMenuScreen or ExpeditionScreen
            // redraws from the new data. Any other open screen is left alone.
            ClientPetState.update(p);
            if (ctx.client().gui.screen() instanceof PetMenuScreen pm) pm.rebuild();
            else if (ctx.client().gui.screen() instanceof ExpeditionScreen es) es.rebuild();
        });
        ClientPlayNetworking.registerGlobalReceiver(Network.AbilityPayload.TYPE,
                (p, ctx) -> ClientPetState.ability(p));

        ClientPlayNetworking.registerGlobalReceiver(Network.TintPayload.TYPE,
                (p, ctx) -> SkinTints.set(p.entityId(), p.color()));

        ClientPlayNetworking.registerGlobalReceiver(Network.FlipPayload.TYPE,
                (p, ctx) -> SlimeFlip.start(p.entityId(), p.ticks()));

        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR,
                MilaTec.id("ability"), PetHud::render);

        ClientPlayNetworking.registerGlobalReceiver(Network.OpenMenuPayload.TYPE,
                (p, ctx) -> ctx.client().gui.setScreen(new PetMenuScreen()));
        ClientPlayNetworking.registerGlobalReceiver(Network.OpenExpeditionsPayload.TYPE,
                (p, ctx) -> ctx.client().gui.setScreen(new ExpeditionScreen(null)));
        ClientPlayNetworking.registerGlobalReceiver(Network.TargetPayload.TYPE,
                (p, ctx) -> ClientPetState.markedTarget = p.entityId());

        ClientConfig.load();
        // ClientConfig.load has already run during init, before any join event can fire.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> PetSettingsScreen.sendVolume());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // Client state, flips and tints are cleared, so entries from this connection do not
            // carry into the next one.
            ClientPetState.reset();
            SlimeFlip.reset();
            SkinTints.reset();
        });

        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            // Each consumeClick loop drains every press queued since the last tick, so two presses
            // in one tick send two payloads. Presses made while there is no player are consumed
            // and dropped.
            while (cycleMode.consumeClick()) {
                if (c.player != null)
                    ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.MODE, ""));
            }
            while (togglePet.consumeClick()) {
                if (c.player != null)
                    ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.TOGGLE, ""));
            }
            while (target.consumeClick()) {
                // Target and mode wheel presses are ignored while any screen is open, so they
                // never fire from inside a menu.
                if (c.player != null && c.gui.screen() == null)
                    ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.TARGET, targetArg(c.hitResult)));
            }
            while (modeWheel.consumeClick()) {
                if (c.player != null && c.gui.screen() == null) c.gui.setScreen(new ModeWheelScreen());
            }
            while (openMenu.consumeClick()) {
                // The menu opens only when no other screen is showing. It opens locally right
                // away, while REQUEST tells the server about it.
                if (c.player != null && c.gui.screen() == null) {
                    ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.REQUEST, ""));
                    c.gui.setScreen(new PetMenuScreen());
                }
            }
        });
    }

    /** The entity under the crosshair marks it, a block gives a move order there, nothing clears both. */
    private static String targetArg(HitResult hit) {
        // An entity hit sends its numeric id, such as "42". A null hit fails every instanceof
        // check and sends "".
        if (hit instanceof EntityHitResult e) return String.valueOf(e.getEntity().getId());
        // The type check is needed because a miss also comes as a BlockHitResult, so without it a
        // miss would give a move order to a block position.
        if (hit instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = b.getBlockPos();
            // For a block at x 10, y 64, z -3, this sends "b:10,64,-3".
            return "b:" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }
        return "";
    }
}
