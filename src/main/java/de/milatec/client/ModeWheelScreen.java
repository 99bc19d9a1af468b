package de.milatec.client;

import de.milatec.net.Network;
import de.milatec.pet.PetData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Aggressive / Defend / Passive picker shown while the mode-wheel key is held:
 *  releasing the key (or clicking) picks the mode under the cursor. The game
 *  keeps running while it is open. */
public class ModeWheelScreen extends Screen {
    private static final int CARD_W = 52, CARD_H = 34;
    /** Up, left, right: card offsets from the screen centre, in mode order. */
    private static final int[][] SLOT = {{0, -44}, {-62, 0}, {62, 0}};
    /** Radius around the centre in which nothing is selected. */
    private static final int DEAD_ZONE = 14;

    private static final int TEXT = 0xFFF0E6D2, GOLD = 0xFFF0C850;

    public ModeWheelScreen() { super(Component.translatable("key.milatec.mode_wheel")); }

    /** Which card the cursor points at (as the ordinal of the mode) or -1. */
    private int hovered(int mouseX, int mouseY) {
        int dx = mouseX - width / 2, dy = mouseY - height / 2;
        // Squared distances avoid a root. For example, (10, 10) gives 200, which is not under 196,
        // so it selects.
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) return -1;
        // Upper quarter selects aggressive, left and right defend and passive;
        // the lower quarter selects nothing.
        if (dy > 0 && Math.abs(dx) < dy) return -1;
        // The >= sends the exact upper diagonals to aggressive. Lower diagonals fall through to
        // defend or passive.
        if (-dy >= Math.abs(dx)) return PetData.Mode.AGGRESSIVE.ordinal(); // straight up
        return dx < 0 ? PetData.Mode.DEFEND.ordinal() : PetData.Mode.PASSIVE.ordinal();
    }

    /** The glyph on the icon strip for each mode. */
    private static int icon(PetData.Mode m) {
        return switch (m) {
            case AGGRESSIVE -> CompSkin.SWORD;
            case DEFEND -> CompSkin.SHIELD;
            case PASSIVE -> CompSkin.PASSIVE;
        };
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Translucent only, so the running game stays visible behind the wheel.
        g.fill(0, 0, width, height, 0x40000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int cx = width / 2, cy = height / 2;
        int sel = hovered(mouseX, mouseY);
        PetData.Mode[] modes = PetData.Mode.values();
        // modes[i] is drawn at SLOT[i]. Both this and hovered() rely on the enum order aggressive,
        // defend, passive.
        for (int i = 0; i < modes.length; i++) {
            int x = cx + SLOT[i][0] - CARD_W / 2;
            int y = cy + SLOT[i][1] - CARD_H / 2;
            // ClientPetState.mode holds a Mode ordinal, the same index space as i.
            boolean current = i == ClientPetState.mode;
            // Hover outranks the current mode.
            String skin = i == sel ? "card_hover" : (current ? "card_selected" : "card");
            g.blit(CompSkin.tex(skin), x, y, x + CARD_W, y + CARD_H, 0, 1, 0, 1);
            CompSkin.icon(g, icon(modes[i]), x + 18, y + 4, 16);
            ExpText.centered(g, modes[i].displayName(),
                    x + CARD_W / 2, y + CARD_H - 11,
                    i == sel || current ? GOLD : TEXT);
        }
        // The centre dot lights up while a card is selected.
        g.fill(cx - 2, cy - 2, cx + 2, cy + 2, sel >= 0 ? GOLD : 0xAAF0E6D2);
        ExpText.centered(g, Component.translatable("gui.milatec.wheel.hint"), cx, cy + 30, 0xFFB8A888);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private void choose(double mouseX, double mouseY) {
        int sel = hovered((int) mouseX, (int) mouseY);
        // Nothing is sent for the dead zone, the lower quarter or the current mode, but the screen
        // closes in every case.
        if (sel >= 0 && sel != ClientPetState.mode)
            ClientPlayNetworking.send(new Network.ActionPayload(
                    Network.ActionPayload.SET_MODE, PetData.Mode.values()[sel].name()));
        onClose();
    }

    /** Cursor position in GUI pixels. */
    private double mouseX() {
        // Key events carry no cursor, so the position is read here in GUI-scaled coordinates.
        return minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
    }

    private double mouseY() {
        return minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (MilaTecClient.modeWheel.matches(event)) {
            choose(mouseX(), mouseY());
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Handles the wheel key being bound to a mouse button.
        if (MilaTecClient.modeWheel.matchesMouse(event)) {
            choose(event.x(), event.y());
            return true;
        }
        return super.mouseReleased(event);
    }

    /** A click inside the wheel decides directly. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any button decides. A click outside the cards closes the wheel with no change.
        choose(event.x(), event.y());
        return true;
    }
}
