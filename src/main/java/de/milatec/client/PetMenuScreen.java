/*
 * Draws the pet roster menu from client-side pet state: a grid of cards sorted owned-first and
 * then by rarity, and a detail panel with action buttons for one selected pet. The selection is a
 * static id that sel() resolves through fallbacks. init() builds the buttons for that pet, so any
 * change of selection goes through rebuildWidgets to keep the buttons in step. Every button only
 * sends an ActionPayload (an action code plus a pipe-separated string argument) to the server; the
 * screen never changes pet state itself and shows new state only once ClientPetState changes and
 * the widgets are rebuilt. Each frame refreshes the transfer label, then draws the header, cards,
 * detail panel, widgets and the hovered card's tooltip. Rendering and click handling share
 * order(), cardX and cardY, so a click always lands on the card drawn under the cursor.
 */
package de.milatec.client;

import de.milatec.net.Network;
import de.milatec.pet.PetCombat;
import de.milatec.pet.PetData;
import de.milatec.pet.PetEffects;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetSkins;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/** Pet roster menu: card grid on the left, details of the selected pet on the right. */
public class PetMenuScreen extends Screen {

    // design coordinates: the 456x256 window is centred, with internal offsets
    private static final int W = 456, H = 256;
    /**
     * Cards are 52x34 and step 56x36, which leaves a 4px horizontal and 2px vertical gap; for
     * example card 7 sits in column 2, row 1, at left+10+112, top+33+36.
     */
    private static final int COLS = 5, CARD_W = 52, CARD_H = 34;
    private static final int GRID_X = 10, GRID_Y = 33, STEP_X = 56, STEP_Y = 36;
    /**
     * DX is the detail panel's left offset inside the window and DW its width; two 70px half
     * buttons plus a 4px gap fill exactly DW, and DW/2 = 72 is the panel's centre line.
     */
    private static final int DX = 300, DW = 144;
    private static final int PORTRAIT_X = 348, PORTRAIT_Y = 44;

    // panel text colours
    private static final int TEXT = 0xFFF0E6D2, MUTED = 0xFFB8A888, GOLD = 0xFFF0C850, GREEN = 0xFF7CCB5A;

    /**
     * Static, so the selection outlives the screen instance and survives closing and reopening the
     * menu; when PetType.byId finds no type for it, sel() falls back.
     */
    private static String selected = "";
    /**
     * Set in init from the current screen size; every blit, hit test and widget position is offset
     * from these.
     */
    private int left, top;
    /**
     * Kept so updateTransferLabel can relabel it every frame; null whenever the selected pet is
     * not owned.
     */
    private CompButton transfer;

    public PetMenuScreen() { super(Component.translatable("gui.milatec.title")); }

    /**
     * Resolution order: the explicit selection, then the active pet, then the first owned pet in
     * PetType.ALL order (not card order), then the first type of all. PetType.ALL must be
     * non-empty for the last fallback.
     */
    private PetType sel() {
        var t = PetType.byId(selected);
        if (t != null) return t;
        if (!ClientPetState.active.isEmpty() && PetType.byId(ClientPetState.active) != null) return PetType.byId(ClientPetState.active);
        var owned = PetType.ALL.stream().filter(p -> ClientPetState.pets.containsKey(p.id)).findFirst();
        return owned.orElse(PetType.ALL.get(0));
    }

    /**
     * false sorts before true, so owned pets (not missing) come first, then by rarity in enum
     * order; Stream.sorted is stable, so ties keep PetType.ALL order. Rebuilt on every call so it
     * reflects ownership changes at once.
     */
    private static List<PetType> order() {
        return PetType.ALL.stream()
                .sorted(Comparator.<PetType, Boolean>comparing(t -> !ClientPetState.pets.containsKey(t.id))
                        .thenComparing(t -> t.rarity))
                .toList();
    }

    @Override
    protected void init() {
        // Centres the fixed 456x256 window; integer division floors odd remainders.
        left = (width - W) / 2;
        top = (height - H) / 2;
        addRenderableWidget(new CompButton(left + 394, top + 3, 26, Component.translatable("gui.milatec.settings"),
                CompButton.Kind.SETTINGS, b -> minecraft.gui.setScreen(new PetSettingsScreen(this))));
        addRenderableWidget(new CompButton(left + 422, top + 3, 26, Component.translatable("gui.milatec.close"),
                CompButton.Kind.CLOSE, b -> onClose()));

        // Buttons are built for the pet selected at init time only; detail drawing reads sel()
        // every frame, but buttons follow a new selection only after rebuildWidgets.
        PetType t = sel();
        var e = ClientPetState.pets.get(t.id);
        // Cleared first so a button left from the previous build is never relabeled for a locked
        // pet.
        transfer = null;
        if (e == null) return; // locked: detail shows requirements only

        int bx = left + DX;
        // Two 70px buttons per row with a 4px gap span the full 144px panel width.
        int half = 70;

        // behaviour button: cycles the mode on click
        var mode = PetData.Mode.byIndex(ClientPetState.mode);
        // The click sends MODE with an empty argument, leaving the next mode to the server; the
        // label and icon change only when the widgets are rebuilt.
        var modeBtn = new CompButton(bx, top + 168, half, mode.displayName(), CompButton.Kind.NORMAL,
                b -> send(Network.ActionPayload.MODE, "")).icon(modeIcon(mode));
        modeBtn.setTooltip(Tooltip.create(mode.hint().append("\n")
                .append(Component.translatable("gui.milatec.mode.click"))));
        addRenderableWidget(modeBtn);

        // Training focus: cycles the two trainable talents, then off
        var focus = new CompButton(bx + half + 4, top + 168, half, focusName(e), CompButton.Kind.NORMAL, b -> {
                    // Needs at least two entries, since opts[0] and opts[1] are read
                    // unconditionally.
                    int[] opts = PetTraining.trainable(t);
                    int cur = e.train().focus();
                    // Cycle first, second, off: with opts {2,5}, focus -1 becomes 2, 2 becomes 5,
                    // 5 becomes -1; any focus not in opts restarts at opts[0].
                    int next = cur == opts[0] ? opts[1] : cur == opts[1] ? -1 : opts[0];
                    send(Network.ActionPayload.FOCUS, t.id + "|" + next);
                })
                .icon(CompSkin.TRAINING);
        focus.setTooltip(Tooltip.create(trainingHint(t, e)));
        addRenderableWidget(focus);

        // Shift is read at click time; holding it appends "|next" to ask for a transfer up to the
        // next level, matching the label updateTransferLabel shows.
        transfer = new CompButton(bx, top + 187, half, Component.translatable("gui.milatec.transfer_xp"),
                CompButton.Kind.NORMAL, b -> send(Network.ActionPayload.TRANSFER_XP, t.id + (minecraft.hasShiftDown() ? "|next" : ""))).icon(CompSkin.TRANSFER);
        transfer.setTooltip(Tooltip.create(transferHint(t.id, e)));
        // Disabled at max level or while a seal exists, the same two cases transferHint explains
        // first.
        transfer.active = e.lvl() < PetData.MAX_LEVEL && !ClientPetState.seals.containsKey(t.id);
        addRenderableWidget(transfer);

        // skin cycle (unlocked skins only)
        List<String> skins = PetSkins.of(t);
        // An empty current skin means the default, which is always the list's first entry.
        String current = e.skins().current().isEmpty() ? skins.get(0) : e.skins().current();
        // The lambda captures e and current from build time, so repeated clicks before a rebuild
        // send the same target skin.
        var skin = new CompButton(bx + half + 4, top + 187, half,
                Component.translatable("gui.milatec.skin.button"), CompButton.Kind.NORMAL,
                b -> send(Network.ActionPayload.SKIN, t.id + "|" + nextSkin(t, e, current))).icon(CompSkin.SKIN);
        skin.setTooltip(Tooltip.create(skinHint(t, e, current)));
        // nextSkin returns current when no other skin qualifies; with only the default available
        // and current being the default, the loop comes back to index 0 and the button is
        // disabled.
        skin.active = !nextSkin(t, e, current).equals(current); // needs >1 available skin to cycle
        addRenderableWidget(skin);

        // The break-seal button exists only while this pet has a seal; its enabled state is
        // decided here once, so item or level changes show up only after a rebuild.
        Network.Seal seal = ClientPetState.seals.get(t.id);
        if (seal != null) {
            var sb = new CompButton(bx, top + 206, DW, Component.translatable("gui.milatec.ctx.break_seal"),
                    CompButton.Kind.NORMAL, b -> send(Network.ActionPayload.BREAK_SEAL, t.id)).icon(CompSkin.SEAL);
            List<Component> lines = new ArrayList<>();
            sealLines(lines, t, seal);
            var tip = Component.empty();
            // The first line is joined with an empty component and later ones with "\n", so the
            // tooltip has no leading blank line.
            for (int i = 0; i < lines.size(); i++) tip.append(i == 0 ? Component.empty() : Component.literal("\n")).append(lines.get(i));
            sb.setTooltip(Tooltip.create(tip));
            sb.active = sealReady(seal);
            addRenderableWidget(sb);
        }

        boolean isActive = t.id.equals(ClientPetState.active);
        var main = new CompButton(bx, top + 225, DW, Component.translatable(isActive ? "gui.milatec.dismiss" : "gui.milatec.summon"),
                CompButton.Kind.PRIMARY, b -> send(isActive ? Network.ActionPayload.DISMISS : Network.ActionPayload.SUMMON, isActive ? "" : t.id)).icon(CompSkin.ACTIVE);
        // Dismiss is always allowed; summoning is blocked while the pet is on an expedition or
        // still has recovery seconds left.
        main.active = isActive || (!ClientPetState.onExpedition(t.id) && ClientPetState.downSeconds(t.id) <= 0);
        addRenderableWidget(main);
    }

    /**
     * A switch expression over an enum must be exhaustive, so adding a mode without a case here
     * fails to compile.
     */
    private static int modeIcon(PetData.Mode m) {
        return switch (m) {
            case PASSIVE -> CompSkin.PASSIVE;
            case DEFEND -> CompSkin.SHIELD;
            case AGGRESSIVE -> CompSkin.SWORD;
        };
    }

    /** The next skin in the cycle: after {@code current}, skipping locked ones. */
    private static String nextSkin(PetType t, Network.Entry e, String current) {
        // indexOf gives -1 for an unknown current skin; clamping to 0 starts the search just after
        // the default. Index 0 is always accepted, so for a non-empty list the loop always returns
        // and the final line is reached only for an empty list. Example: skins [d,a,b] with only b
        // unlocked: from d, a is skipped and b returned; from b, index (2+1)%3 = 0 returns d.
        List<String> skins = PetSkins.of(t);
        int start = Math.max(0, skins.indexOf(current));
        for (int k = 1; k <= skins.size(); k++) {
            String id = skins.get((start + k) % skins.size());
            if (id.equals(skins.get(0)) || e.skins().unlocked().contains(id)) return id;
        }
        return current;
    }

    /**
     * Index 0 always counts as owned; found counts only unlocked non-default skins and is shown
     * against size-1, e.g. 1 of 2 for [d,a,b] with b unlocked. Locked skins show as "???" and the
     * current one gets a gold bullet.
     */
    private static Component skinHint(PetType t, Network.Entry e, String current) {
        List<String> skins = PetSkins.of(t);
        var c = Component.translatable("gui.milatec.ctx.skin").withStyle(ChatFormatting.GOLD);
        int found = 0;
        for (int k = 0; k < skins.size(); k++) {
            String id = skins.get(k);
            boolean have = k == 0 || e.skins().unlocked().contains(id);
            if (k > 0 && have) found++;
            c.append("\n").append(!have
                    ? Component.literal("  ???").withStyle(ChatFormatting.DARK_GRAY)
                    : id.equals(current)
                            ? Component.literal("● ").withStyle(ChatFormatting.GOLD)
                                    .append(Component.translatable(PetSkins.key(id)).withStyle(ChatFormatting.WHITE))
                            : Component.literal("  ").append(Component.translatable(PetSkins.key(id))).withStyle(ChatFormatting.GRAY));
        }
        c.append("\n").append(Component.translatable("gui.milatec.ctx.skin_hint", found, skins.size() - 1)
                .withStyle(ChatFormatting.DARK_GRAY));
        c.append("\n").append(Component.translatable("gui.milatec.skin.click").withStyle(ChatFormatting.YELLOW));
        return c;
    }

    /**
     * The check mark appears when need() is 0, the same condition that draws the detail panel's
     * training bar full while a focus is set. focus() must be a valid index into PetTraining.KEYS
     * whenever it is not negative.
     */
    private static Component focusName(Network.Entry e) {
        if (e.train().focus() < 0) return Component.translatable("talent.milatec.off");
        var name = Component.translatable("talent.milatec." + PetTraining.KEYS[e.train().focus()]);
        if (e.train().need() == 0) name.append(Component.literal(" ✔"));
        return name;
    }

    /**
     * Joins trainingLines into one component for the button tooltip; the detail panel hands over
     * the unjoined list instead.
     */
    private static Component trainingHint(PetType t, Network.Entry e) {
        var c = Component.empty();
        List<Component> lines = trainingLines(t, e);
        for (int i = 0; i < lines.size(); i++) c.append(i == 0 ? Component.empty() : Component.literal("\n")).append(lines.get(i));
        return c;
    }

    /**
     * The tooltip lines of the training button, also shown over the detail
     * panel's training bar: the points, the trainable talents and how to
     * train them, and the click hint.
     */
    private static List<Component> trainingLines(PetType t, Network.Entry e) {
        // One points line, one line per trainable talent with its ".how" explanation key, then the
        // click hint.
        List<Component> lines = new ArrayList<>();
        // Points are always shown against the fixed MAX_TOTAL.
        lines.add(Component.translatable("gui.milatec.training.points", e.train().points(), PetTraining.MAX_TOTAL)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        for (int k : PetTraining.trainable(t)) {
            lines.add(Component.translatable("talent.milatec." + PetTraining.KEYS[k]).withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                    .append(Component.translatable("talent.milatec." + PetTraining.KEYS[k] + ".how").withStyle(ChatFormatting.GRAY)));
        }
        lines.add(Component.translatable("gui.milatec.training.click").withStyle(ChatFormatting.YELLOW));
        return lines;
    }

    /** Updates the transfer button label to what a click would do (shift transfers up to the next level). */
    private void updateTransferLabel() {
        // Runs every frame from extractRenderState, so the label follows the shift key live.
        if (transfer == null) return;
        var e = ClientPetState.pets.get(sel().id);
        // A disabled button or a pet that is no longer owned falls back to the neutral label.
        if (!transfer.active || e == null) { transfer.setMessage(Component.translatable("gui.milatec.transfer_xp")); return; }
        if (minecraft.hasShiftDown()) {
            // Shows the level a shift-click would reach, e.g. a pet at level 7 reads as a transfer
            // to level 8.
            transfer.setMessage(Component.translatable("gui.milatec.transfer_xp.next", e.lvl() + 1));
        } else {
            transfer.setMessage(Component.translatable("gui.milatec.transfer_xp.one"));
        }
    }

    private static Component transferHint(String id, Network.Entry e) {
        // Checks run in the same order as the button's active condition: max level first, then
        // seal.
        if (e.lvl() >= PetData.MAX_LEVEL) return Component.translatable("gui.milatec.max_level");
        if (ClientPetState.seals.containsKey(id)) return Component.translatable("gui.milatec.transfer_xp.sealed");
        var t = PetType.byId(id);
        // Falls back to the raw id when no type matches it.
        return Component.translatable("gui.milatec.transfer_xp.hint", t == null ? id : ClientPetState.name(t));
    }

    /**
     * Every button and the double-click funnel through here; the argument is "", an id, "id|n",
     * "id|skin" or "id|next" depending on the action.
     */
    private static void send(int action, String arg) {
        ClientPlayNetworking.send(new Network.ActionPayload(action, arg));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Relabelled before super draws the widgets, so the label is current in this same frame.
        updateTransferLabel();
        // UV 0..1 stretches the whole background texture over the 456x256 window.
        g.blit(CompSkin.tex("background"), left, top, left + W, top + H, 0f, 1f, 0f, 1f);

        var title = Component.translatable("gui.milatec.title").withStyle(ChatFormatting.BOLD);
        g.text(font, title, left + 105 - font.width(title) / 2, top + 14, GOLD, true);
        ExpText.centered(g, Component.translatable("gui.milatec.count", ClientPetState.pets.size(), PetType.ALL.size()), left + 225, top + 14, TEXT);
        var act = ClientPetState.active.isEmpty() ? null : PetType.byId(ClientPetState.active);
        ExpText.centered(g, act == null ? Component.translatable("gui.milatec.none_active")
                : Component.translatable("gui.milatec.active_name", ClientPetState.name(act)), left + 335, top + 14,
                act == null ? MUTED : TEXT);

        PetType hovered = null;
        List<PetType> order = order();
        for (int i = 0; i < order.size(); i++) {
            PetType t = order.get(i);
            int x = cardX(i), y = cardY(i);
            // Half-open bounds, the same test mouseClicked uses, so the card under the cursor is
            // both the hover and the click target.
            boolean hover = mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H;
            if (hover) hovered = t;
            drawCard(g, t, x, y, hover);
        }
        drawDetail(g, mx, my);
        super.extractRenderState(g, mx, my, pt);
        // Set after super draws the widgets so the card tooltip is the last one registered this
        // frame.
        if (hovered != null) g.setComponentTooltipForNextFrame(font, tooltip(hovered), mx, my);
    }

    private void drawCard(GuiGraphicsExtractor g, PetType t, int x, int y, boolean hover) {
        Network.Entry e = ClientPetState.pets.get(t.id);
        boolean picked = t == sel();
        // Locked wins over selected, which wins over hover.
        String card = e == null ? "card_locked" : picked ? "card_selected" : hover ? "card_hover" : "card";
        g.blit(CompSkin.tex(card), x, y, x + CARD_W, y + CARD_H, 0f, 1f, 0f, 1f);
        // Rarity frames go on every unselected card, locked ones included; Locale.ROOT keeps the
        // lower-cased name (e.g. "frame_epic") independent of the user's locale.
        if (!picked)
            g.blit(CompSkin.tex("frame_" + t.rarity.name().toLowerCase(Locale.ROOT)), x, y, x + CARD_W, y + CARD_H, 0f, 1f, 0f, 1f);

        if (e == null) {
            CompSkin.icon(g, CompSkin.LOCK, x + 5, y + 11, 12);
            ExpText.draw(g, "???", x + 19, y + 9, 0xFF8A7A60, false);
            // A locked card's bar shows the average requirement progress from lockedProgress.
            bar2(g, x + 19, y + 25, 28, lockedProgress(t), 0xFF55AAFF);
            return;
        }
        PetFaces.draw(g, t, x + 5, y + 11, PetFaces.SIZE);
        if (t.id.equals(ClientPetState.active)) CompSkin.icon(g, CompSkin.ACTIVE, x + 12, y + 19, 8);
        String name = e.name().isEmpty() ? I18n.get(t.nameKey()) : e.name();
        // 29px of on-screen width converted into unscaled font width; for example, a scale of 0.5
        // would allow 58 font pixels before the name is cut.
        int maxW = (int) (29 / ExpText.scale());
        ExpText.draw(g, Component.literal(font.plainSubstrByWidth(name, maxW)), x + 19, y + 8, rarityColor(t), false);
        // status line: expedition first, then recovery, else the level with a seal marker
        int down = ClientPetState.downSeconds(t.id);
        var seal = ClientPetState.seals.get(t.id);
        String line;
        int color;
        if (ClientPetState.onExpedition(t.id)) {
            int secs = ClientPetState.expeditionSeconds(t.id);
            // Zero seconds left while still on an expedition means the pet is back, shown in green
            // instead of a countdown.
            line = secs > 0 ? PetManager.clock(secs) : I18n.get("gui.milatec.card.expedition_back");
            color = secs > 0 ? 0xFFFFAA33 : GREEN;
        } else if (down > 0) {
            line = PetManager.clock(down);
            color = 0xFFFF6655;
        } else {
            line = "Lvl " + e.lvl() + (seal != null ? " ✦" : "");
            // A sealed pet's level line is green once sealReady holds and purple otherwise.
            color = seal != null ? (sealReady(seal) ? GREEN : 0xFFDD77FF) : TEXT;
        }
        ExpText.draw(g, line, x + 19, y + 16, color, false);
        // Math.max(1, next) prevents division by zero; at max level the bar is full. Example: exp
        // 30, next 120 gives 0.25, which bar2 turns into 7 of 28 pixels.
        float frac = e.lvl() >= PetData.MAX_LEVEL ? 1 : Math.min(1, (float) e.exp() / Math.max(1, e.next()));
        bar2(g, x + 19, y + 25, 28, frac, seal != null ? 0xFFB26BFF : 0xFF5CC85C);
    }

    /** Small 2px progress bar on a dark track. */
    private static void bar2(GuiGraphicsExtractor g, int x, int y, int w, double f, int color) {
        // The track is always drawn so an empty bar still shows.
        g.fill(x, y, x + w, y + 2, 0xFF1A120A);
        // Clamps f to [0,1] and rounds, so 28*0.25 = 7 pixels; zero width draws no fill.
        int fw = (int) Math.round(w * Math.max(0, Math.min(1, f)));
        if (fw > 0) g.fill(x, y, x + fw, y + 2, color);
    }

    private static int rarityColor(PetType t) {
        // Exhaustive over the four rarities; a new rarity needs a case or this fails to compile.
        return switch (t.rarity) {
            case COMMON -> 0xFFC8D0D8;
            case RARE -> 0xFF6FB0FF;
            case EPIC -> 0xFFC78BFF;
            case LEGENDARY -> 0xFFFFC23A;
        };
    }

    /** Right detail panel for the selected pet. */
    private void drawDetail(GuiGraphicsExtractor g, int mx, int my) {
        // Re-resolved every frame, so the panel text can follow state changes before the buttons
        // do.
        PetType t = sel();
        Network.Entry e = ClientPetState.pets.get(t.id);
        int x = left + DX, cx = x + DW / 2;
        if (e == null) {
            CompSkin.icon(g, CompSkin.LOCK, left + PORTRAIT_X + 16, top + PORTRAIT_Y + 16, 16);
            ExpText.centered(g, Component.translatable("gui.milatec.locked", t.rarity.petLabel()), cx, top + 102, rarityColor(t));
            ExpText.draw(g, Component.translatable("gui.milatec.to_unlock"), x, top + 118, GOLD, false);
            int ly = top + 130;
            // Missing requirement lists yield no lines; counts appear only for goals above 1.
            for (Network.ReqState r : ClientPetState.locked.getOrDefault(t.id, List.of())) {
                boolean done = r.current() >= r.goal();
                String count = r.goal() > 1 ? "  " + num(r.current()) + " / " + num(r.goal()) : "";
                Component line = Component.literal(done ? "✔ " : "• ")
                        .append(Component.translatable(r.label())).append(count);
                // Each requirement is wrapped to the panel width and ly advances once per wrapped
                // line, so long labels push later ones down.
                for (var part : ExpText.split(line, DW)) {
                    ExpText.draw(g, part, x, ly, done ? GREEN : TEXT, false);
                    ly += ExpText.lineHeight();
                }
            }
            return;
        }
        PetFaces.draw(g, t, left + PORTRAIT_X, top + PORTRAIT_Y, 48);
        // copy() keeps the bold style off the component returned by name().
        Component name = ClientPetState.name(t).copy().withStyle(ChatFormatting.BOLD);
        g.text(font, name, cx - font.width(name) / 2, top + 100, rarityColor(t), true);
        Component sub = Component.translatable(t.rarity.key()).append(" · Lvl " + e.lvl());
        ExpText.centered(g, sub, cx, top + 111, MUTED);

        // EXP bar
        ExpText.draw(g, Component.literal("EXP"), x, top + 120, MUTED, false);
        String expText = e.lvl() >= PetData.MAX_LEVEL ? I18n.get("gui.milatec.max_level") : num(e.exp()) + " / " + num(e.next());
        // Right-aligned by subtracting the text width from the panel's right edge.
        ExpText.draw(g, expText, x + DW - ExpText.width(expText), top + 120, TEXT, false);
        Network.Seal seal = ClientPetState.seals.get(t.id);
        // Same fraction as the card bar but as a double; a seal only changes the fill texture.
        CompSkin.bar(g, x, top + 128, DW,
                e.lvl() >= PetData.MAX_LEVEL ? 1 : Math.min(1, (double) e.exp() / Math.max(1, e.next())),
                seal != null ? "fill_seal" : "fill_exp");

        // training bar: progress of the focus talent; hovering it shows the training tooltip
        var tr = e.train();
        var tl = Component.translatable("gui.milatec.training.button",
                tr.focus() < 0 ? Component.translatable("talent.milatec.off")
                        : Component.translatable("talent.milatec." + PetTraining.KEYS[tr.focus()]));
        ExpText.draw(g, tl, x, top + 139, MUTED, false);
        String pts = tr.points() + " / " + PetTraining.MAX_TOTAL;
        ExpText.draw(g, pts, x + DW - ExpText.width(pts), top + 139, 0xFFC78BFF, false);
        // With need at or below 0 the bar is full if a focus is set and empty if it is off;
        // otherwise units/need capped at 1, e.g. 3 of 12 gives 0.25.
        double tf = tr.need() <= 0 ? (tr.focus() >= 0 ? 1 : 0) : Math.min(1, (double) tr.units() / tr.need());
        CompSkin.bar(g, x, top + 147, DW, tf, "fill_training");
        // The 17px hover band covers both the training label and its bar.
        if (mx >= x && mx < x + DW && my >= top + 138 && my < top + 155)
            g.setComponentTooltipForNextFrame(font, trainingLines(t, e), mx, my);

        // status: expedition / recovery, else seal, else active (green);
        // measure the icon+text block first so it centres as a whole
        int down = ClientPetState.downSeconds(t.id);
        Component status = null;
        // icon stays -1 only when status stays null, and then it is never drawn.
        int sc = TEXT, icon = -1;
        if (ClientPetState.onExpedition(t.id)) {
            int secs = ClientPetState.expeditionSeconds(t.id);
            status = secs > 0 ? Component.translatable("gui.milatec.card.on_expedition", PetManager.clock(secs))
                    : Component.translatable("gui.milatec.card.expedition_back");
            sc = secs > 0 ? 0xFFFFAA33 : GREEN;
            icon = CompSkin.EXPEDITION;
        } else if (down > 0) {
            status = Component.translatable("gui.milatec.card.recovering", PetManager.clock(down));
            sc = 0xFFFF6655;
            icon = CompSkin.RECOVERING;
        } else if (seal != null) {
            status = Component.translatable("gui.milatec.panel.seal");
            sc = 0xFFDD77FF;
            icon = CompSkin.SEAL;
        } else if (t.id.equals(ClientPetState.active)) {
            status = Component.translatable("gui.milatec.active");
            sc = GREEN;
            icon = CompSkin.ACTIVE;
        }
        if (status != null) {
            // With a 60px status text, sw is 70: the icon starts at cx-35 and the text at cx-25,
            // so the pair is centred as one block.
            int sw = ExpText.width(status) + 10; // 8px icon + 2px gap
            CompSkin.icon(g, icon, cx - sw / 2, top + 157, 8);
            ExpText.draw(g, status, cx - sw / 2 + 10, top + 158, sc, false);
        }

        // combat stats, hidden while sealed
        if (seal == null) {
            // String.format uses the default locale, so the decimal separator follows the user's
            // locale.
            String dmg = String.format("%.1f",
                    PetCombat.baseDamage(t, e.lvl(), tr.strength()));
            String hp = String.format("%.0f",
                    PetCombat.maxHealth(t, e.lvl(), tr.vitality()));
            int sx = x + 20;
            CompSkin.icon(g, CompSkin.STRENGTH, sx, top + 210, 8);
            ExpText.draw(g, dmg, sx + 10, top + 211, TEXT, false);
            CompSkin.icon(g, CompSkin.VITALITY, sx + 72, top + 210, 8);
            ExpText.draw(g, hp, sx + 82, top + 211, TEXT, false);
        }
    }

    /** Lifts dark formatting colours to lighter ones so the label stays readable. */
    private static ChatFormatting readable(ChatFormatting c) {
        // Any colour not listed is returned unchanged.
        return switch (c) {
            case DARK_RED -> ChatFormatting.RED;
            case DARK_GREEN -> ChatFormatting.GREEN;
            case DARK_BLUE, BLUE -> ChatFormatting.AQUA;
            case DARK_PURPLE -> ChatFormatting.LIGHT_PURPLE;
            case BLACK, DARK_GRAY -> ChatFormatting.GRAY;
            default -> c;
        };
    }

    /**
     * Tooltip for a hovered card. A locked pet gets its requirement list, mirroring the detail
     * panel; an owned pet gets effects, combat values, training points, expedition and recovery
     * state, EXP, seal details and a summon hint.
     */
    private List<Component> tooltip(PetType t) {
        List<Component> lines = new ArrayList<>();
        Network.Entry e = ClientPetState.pets.get(t.id);
        if (e == null) {
            lines.add(Component.translatable("gui.milatec.locked", t.rarity.petLabel()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.milatec.to_unlock").withStyle(ChatFormatting.YELLOW));
            for (Network.ReqState r : ClientPetState.locked.getOrDefault(t.id, List.of())) {
                boolean done = r.current() >= r.goal();
                String count = r.goal() > 1 ? "  " + num(r.current()) + " / " + num(r.goal()) : "";
                lines.add(Component.literal(done ? "✔ " : "• ").append(Component.translatable(r.label())).append(count)
                        .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.WHITE));
            }
            return lines;
        }
        lines.add(Component.translatable("gui.milatec.level_title", ClientPetState.name(t), e.lvl())
                .withStyle(readable(t.color), ChatFormatting.BOLD));
        // With a custom name shown in the title, the type's own name follows beneath it.
        if (!e.name().isEmpty()) lines.add(t.displayName().withStyle(ChatFormatting.DARK_GRAY));
        // the pet's effects at its current perk level
        for (MutableComponent effect : PetEffects.describe(t, e.train().perkLevel()))
            lines.add(effect.withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.milatec.combat",
                String.format("%.1f", PetCombat.baseDamage(t, e.lvl(), e.train().strength())),
                String.format("%.0f", PetCombat.maxHealth(t, e.lvl(), e.train().vitality())))
                .withStyle(ChatFormatting.RED));
        lines.add(Component.translatable("gui.milatec.training.points", e.train().points(), PetTraining.MAX_TOTAL)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (ClientPetState.onExpedition(t.id)) {
            var target = ClientPetState.target(e.exped().target());
            int secs = ClientPetState.expeditionSeconds(t.id);
            // An expedition target that ClientPetState cannot resolve is shown as "?".
            Component where = target == null ? Component.literal("?")
                    : Component.translatable("expedition.milatec." + target.id());
            lines.add((secs > 0
                    ? Component.translatable("gui.milatec.expedition.on", where, PetManager.clock(secs))
                    : Component.translatable("gui.milatec.expedition.ready", where))
                    .withStyle(ChatFormatting.GOLD));
        }
        // Ticks divided by 20 (Minecraft's ticks per second) give whole seconds, truncated; e.g.
        // 1210 ticks show as 60 seconds.
        lines.add(Component.translatable("gui.milatec.recovery",
                PetManager.clock(PetCombat.recoveryTicks(t, e.lvl()) / 20))
                .withStyle(ChatFormatting.GRAY));
        int down = ClientPetState.downSeconds(t.id);
        if (down > 0) lines.add(Component.translatable("gui.milatec.fallen", PetManager.clock(down)).withStyle(ChatFormatting.DARK_RED));
        if (e.lvl() < PetData.MAX_LEVEL) {
            lines.add(Component.translatable("gui.milatec.exp", e.exp(), e.next(), e.lvl() + 1).withStyle(ChatFormatting.AQUA));
        } else {
            lines.add(Component.translatable("gui.milatec.max_level").withStyle(ChatFormatting.AQUA));
        }
        Network.Seal seal = ClientPetState.seals.get(t.id);
        if (seal != null) sealLines(lines, t, seal);
        lines.add(Component.translatable(t.id.equals(ClientPetState.active) ? "gui.milatec.active" : "gui.milatec.click_summon")
                .withStyle(ChatFormatting.YELLOW));
        return lines;
    }

    private void sealLines(List<Component> lines, PetType t, Network.Seal s) {
        // Used by both the seal button tooltip and the card tooltip; it is an instance method
        // because it reads the player's level and inventory. The title receives the stage and ten
        // times the stage, e.g. 3 and 30.
        lines.add(Component.translatable("gui.milatec.seal.title", s.stage(), s.stage() * 10)
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        lines.add(Component.translatable("gui.milatec.seal.tasks", ClientPetState.name(t)).withStyle(ChatFormatting.YELLOW));
        for (Network.ReqState r : s.tasks()) {
            boolean done = r.current() >= r.goal();
            String count = r.goal() > 1 ? "  " + num(r.current()) + " / " + num(r.goal()) : "";
            lines.add(Component.literal(done ? "✔ " : "• ").append(Component.translatable(r.label())).append(count)
                    .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.WHITE));
        }
        lines.add(Component.translatable("gui.milatec.seal.tribute").withStyle(ChatFormatting.YELLOW));
        for (Network.CostState c : s.costs()) {
            ItemStack stack = costStack(c);
            // have is capped at the required count, so a player holding 8 of 5 sees "5 / 5".
            int have = Math.min(c.count(), owned(stack));
            lines.add(Component.literal(have >= c.count() ? "✔ " : "• ").append(stack.getHoverName())
                    .append(Component.literal("  " + have + " / " + c.count()))
                    .withStyle(have >= c.count() ? ChatFormatting.GREEN : ChatFormatting.WHITE));
        }
        // No player counts as level 0; the shown level is capped at the requirement, like the item
        // counts.
        int lvl = minecraft.player == null ? 0 : Math.min(s.xp(), minecraft.player.experienceLevel);
        lines.add(Component.literal(lvl >= s.xp() ? "✔ " : "• ").append(Component.translatable("gui.milatec.seal.xp"))
                .append("  " + lvl + " / " + s.xp())
                .withStyle(lvl >= s.xp() ? ChatFormatting.GREEN : ChatFormatting.WHITE));
        // The closing line uses the same sealReady check that enables the break-seal button.
        lines.add(sealReady(s) ? Component.translatable("gui.milatec.seal.break").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                : Component.translatable("gui.milatec.seal.break_not_ready").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Default-locale grouping, e.g. 12500 may show as "12,500".
     */
    private static String num(int n) { return NumberFormat.getIntegerInstance().format(n); }

    /**
     * The cost's item id string is parsed and looked up in the item registry to get a stack for
     * its name and type.
     */
    private static ItemStack costStack(Network.CostState c) {
        return new ItemStack(BuiltInRegistries.ITEM
                .getValue(Identifier.parse(c.item())));
    }

    /**
     * Counts by item type only, ignoring stack components, across every slot the inventory
     * reports.
     */
    private int owned(ItemStack like) {
        if (minecraft.player == null) return 0;
        var inv = minecraft.player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            if (s.is(like.getItem())) n += s.getCount();
        }
        return n;
    }

    /**
     * Tasks are checked first, so a creative player still needs finished tasks; creative mode then
     * skips the XP and item costs, which survival checks in that order.
     */
    private boolean sealReady(Network.Seal s) {
        for (Network.ReqState r : s.tasks()) if (r.current() < r.goal()) return false;
        if (minecraft.player == null) return false;
        if (minecraft.player.isCreative()) return true;
        if (minecraft.player.experienceLevel < s.xp()) return false;
        for (Network.CostState c : s.costs()) if (owned(costStack(c)) < c.count()) return false;
        return true;
    }

    private static float lockedProgress(PetType t) {
        // Averages per-requirement fractions, each capped at 1; Math.max(1, goal) avoids division
        // by zero. Example: 5/10 and 3/3 give (0.5+1)/2 = 0.75; no requirements give 0.
        List<Network.ReqState> reqs = ClientPetState.locked.getOrDefault(t.id, List.of());
        if (reqs.isEmpty()) return 0;
        float sum = 0;
        for (Network.ReqState r : reqs) sum += Math.min(1f, (float) r.current() / Math.max(1, r.goal()));
        return sum / reqs.size();
    }

    /**
     * Index i maps to column i%5 and row i/5, e.g. i=7 is column 2, row 1.
     */
    private int cardX(int i) { return left + GRID_X + (i % COLS) * STEP_X; }
    private int cardY(int i) { return top + GRID_Y + (i / COLS) * STEP_Y; }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Same order and positions as the render pass, so the hit test matches the drawn cards.
        List<PetType> order = order();
        for (int i = 0; i < order.size(); i++) {
            int x = cardX(i), y = cardY(i);
            if (e.x() >= x && e.x() < x + CARD_W && e.y() >= y && e.y() < y + CARD_H) {
                PetType t = order.get(i);
                selected = t.id;
                // A double-click also summons, but only an owned pet that is not already active.
                if (dbl && ClientPetState.pets.containsKey(t.id) && !t.id.equals(ClientPetState.active))
                    send(Network.ActionPayload.SUMMON, t.id);
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK, 1.0F));
                // Rebuilds so the action buttons follow the new selection.
                rebuildWidgets();
                return true;
            }
        }
        // Clicks outside the cards reach the widgets through the default handling.
        return super.mouseClicked(e, dbl);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // openMenu is checked for null before matching the key event against it.
        if (event.isEscape() || (MilaTecClient.openMenu != null && MilaTecClient.openMenu.matches(event))) { // the menu key closes the screen too
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /** Rebuilds the widgets from the current client state. */
    void rebuild() {
        // Package-visible wrapper around the inherited rebuildWidgets, which clears the widgets
        // and runs init again from current state.
        rebuildWidgets();
    }

    /**
     * The menu does not pause the game, so a single-player world keeps running while it is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
