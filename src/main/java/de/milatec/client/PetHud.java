/*
 * Draws a one-line pet status in the bottom-left corner: the active pet's spawn egg, then either a
 * red recovery clock while the pet is down or its ability cooldown. render reads ClientPetState
 * and ClientConfig afresh on every call, so nothing is stored here.
 */
package de.milatec.client;

import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The pet HUD: an egg icon plus the active ability cooldown in the bottom-left corner,
 * or the red recovery clock while the pet is down.
 */
final class PetHud {

	private PetHud() {
	}

	static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		// An empty active id means no pet is out, so the HUD stays hidden.
		if (!ClientConfig.hud || mc.player == null || ClientPetState.active.isEmpty()) {
			return;
		}
		PetType t = PetType.byId(ClientPetState.active);
		if (t == null) {
			return;
		}

		Component line;
		int down = ClientPetState.downSeconds(t.id);
		// A down pet takes precedence over the ability line; when the pet is up but has no ability
		// key there is nothing to show.
		if (down > 0) {
			line = Component.translatable("hud.milatec.recovering", ClientPetState.name(t),
					PetManager.clock(down)).withStyle(ChatFormatting.RED);
		} else {
			if (ClientPetState.abilityKey.isEmpty()) {
				return;
			}
			int s = ClientPetState.abilitySeconds();
			Component value = s == 0
					? Component.translatable("hud.milatec.ready").withStyle(ChatFormatting.GREEN)
					: Component.literal(PetManager.clock(s)).withStyle(ChatFormatting.YELLOW);
			line = Component.translatable("hud.milatec.value",
					Component.translatable(ClientPetState.abilityKey), value).withStyle(ChatFormatting.WHITE);
		}

		// The egg sits 20px above the bottom edge at x=2 and the text 5px lower at x=21, so a
		// guiHeight of 240 puts the egg at y=220 and the text at y=225.
		int y = g.guiHeight() - 20;
		g.fakeItem(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(t.spawnEggModel()))), 2, y);
		g.text(mc.font, line, 21, y + 5, 0xFFFFFFFF, true);
	}
}
