/*
 * Client screen for the expedition camp, where the player picks a map area, forms a one- or
 * two-pet team, starts a trip and collects returning pets. The selection and team fields are
 * static, so they survive closing and reopening the screen. Each click changes that state and
 * calls rebuildWidgets, which runs init again to rebuild the buttons from the state and from
 * ClientPetState.expeditions. Each frame, extractRenderState draws the map, the running list and
 * the detail panel, and then the widgets. Dispatch, claim and upgrade requests go to the server as
 * ActionPayloads, and tick rebuilds once a pet in the selected area becomes ready.
 */
package de.milatec.client;

import de.milatec.net.Network;
import de.milatec.pet.Expeditions;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class ExpeditionScreen extends Screen {
    private static final Identifier BG = Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/background.png");
    private static final Identifier CAMP = Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/camp.png");
    private static final Identifier BTN_UPGRADE = Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/buttons/upgrade.png");
    private static final Identifier BTN_CLOSE = Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/buttons/close.png");
    /**
     * Panel size in pixels; init centres the panel by subtracting these from the window size.
     */
    private static final int W = 448, H = 248;
    /**
     * The map rectangle is given relative to the panel, and island mapX/mapY and the camp position
     * are relative to the map's top-left corner.
     */
    private static final int MAP_X = 8, MAP_Y = 30, MAP_W = 250, MAP_H = 138, CAMP_X = 128, CAMP_Y = 72;
    /**
     * ISLAND_R serves as hover radius, click radius (with 3 px slack), label offset and route
     * stop. RUN_* lay out the running list, and DX/DW place the detail column.
     */
    private static final int ISLAND_R = 20, RUN_X = 18, RUN_Y = 180, RUN_ROW = 14, DX = 272, DW = 160;
    /** Hero picture of the selected area. */
    private static final int IMG_X = 288, IMG_Y = 50, IMG_W = 128, IMG_H = 72;
    /**
     * ARGB colours with full alpha, so they draw opaque.
     */
    private static final int TEXT = 0xFFF0E6D2, MUTED = 0xFFB8A888, GOLD = 0xFFF0C850, GREEN = 0xFF7CCB5A,
            ORANGE = 0xFFFFAA33;

    /** Selected area, kept across openings of the screen. */
    private static int area = -1;
    /** Team being dispatched. */
    private static String lead = "", partner = "";
    /**
     * duration indexes info().minutes(). mode HASTE shortens the trip, and SECURE adds
     * chance.
     */
    private static int duration = 2, mode = Expeditions.HASTE;
    /** Whether the team for the selected area was picked by hand. */
    private static boolean picked;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Panel origin, set in init; every draw and hit test is offset by it.
     */
    private int left, top;
    /** Pets already back when the widgets were built — tick() rebuilds once another one returns. */
    private final Set<String> readyAtBuild = new HashSet<>();

    public ExpeditionScreen(Screen parent) {
        super(Component.translatable("gui.milatec.expedition.title"));
        this.parent = parent;
    }

    /**
     * Read on each call, so a fresh server snapshot in ClientPetState shows up without reopening
     * the screen.
     */
    private static Network.ExpInfo info() { return ClientPetState.expeditions; }
    private static List<Network.ExpTarget> targets() { return info().targets(); }

    private static Network.ExpTarget selected() {
        // Null when nothing is selected (-1) or when the stored index no longer fits a shorter
        // target list.
        return area >= 0 && area < targets().size() ? targets().get(area) : null;
    }

    private static int indexOf(String target) {
        // Linear search by id; -1 when the id is not in the current list, which chance() then
        // treats as zero.
        for (int i = 0; i < targets().size(); i++) if (targets().get(i).id().equals(target)) return i;
        return -1;
    }

    /** The lead pet currently running in an area. */
    private static PetType runningIn(Network.ExpTarget t) {
        // Returns the first pet in PetType.ALL order whose entry has the lead flag set and targets
        // this area, or null.
        for (PetType p : PetType.ALL) {
            var e = ClientPetState.pets.get(p.id);
            if (e != null && e.exped().lead() && e.exped().target().equals(t.id())) return p;
        }
        return null;
    }

    /**
     * Every lead with a non-empty target; its size counts the used slots that the send button and
     * header compare against info().slots().
     */
    private static List<PetType> leads() {
        List<PetType> l = new ArrayList<>();
        for (PetType p : PetType.ALL) {
            var e = ClientPetState.pets.get(p.id);
            if (e != null && e.exped().lead() && !e.exped().target().isEmpty()) l.add(p);
        }
        return l;
    }

    private static Network.PetChance chanceOf(String pet) {
        // First chance entry for the pet, or null when the server sent none.
        for (Network.PetChance c : info().chances()) if (c.pet().equals(pet)) return c;
        return null;
    }

    private static int chance(String pet, int target) {
        // The chances list is indexed by area position. A missing entry or an out-of-range index
        // such as -1 from indexOf gives 0.
        var c = chanceOf(pet);
        return c != null && target >= 0 && target < c.chances().size()
                ? c.chances().get(target) : 0;
    }

    /** Why a pet cannot go right now — null means it can. */
    private static Component blocked(PetType p, Network.ExpTarget t) {
        // Checks run in order, and the first match gives the reason: unsuitable area, currently
        // summoned, already away, then resting. The rest time is the larger of the local down
        // timer and the server's rest value, e.g. 30 and 90 give 90.
        if (!t.suits(p.id)) return Component.translatable("gui.milatec.exp.unsuitable");
        if (p.id.equals(ClientPetState.active)) return Component.translatable("gui.milatec.exp.summoned");
        if (ClientPetState.onExpedition(p.id))
            return Component.translatable("gui.milatec.exp.busy");
        var c = chanceOf(p.id);
        int rest = Math.max(ClientPetState.downSeconds(p.id),
                c == null ? 0 : c.restSeconds());
        if (rest > 0) return Component.translatable("gui.milatec.exp.resting", PetManager.clock(rest));
        return null;
    }

    /** Short label for a blocked pet: the remaining rest time, or a dash. */
    private static String restLabel(PetType p) {
        // Repeats the rest computation in blocked(), so the two must change together. A dash
        // appears when the pet is blocked for a reason other than rest.
        var c = chanceOf(p.id);
        int rest = Math.max(ClientPetState.downSeconds(p.id), c == null ? 0 : c.restSeconds());
        return rest > 0 ? PetManager.clock(rest) : "–";
    }

    /** Team candidates for an area, home pets first. */
    private static List<PetType> candidates(Network.ExpTarget t) {
        // The first pass adds owned home pets and the second adds other suitable owned pets, each
        // in PetType.ALL order. The contains check keeps a pet listed in both sets from appearing
        // twice.
        List<PetType> l = new ArrayList<>();
        for (PetType p : PetType.ALL)
            if (ClientPetState.pets.containsKey(p.id) && t.home().contains(p.id)) l.add(p);
        for (PetType p : PetType.ALL)
            if (ClientPetState.pets.containsKey(p.id) && t.pets().contains(p.id) && !l.contains(p)) l.add(p);
        return l;
    }

    /** Chance of a team: the better pet decides, the secure mode adds its bonus. */
    private static int teamChance(String lead, String partner, int mode, int target) {
        // Only the better pet counts, and the secure bonus applies only to pairs. For example,
        // lead 40, partner 55 and bonus 15 give 70; the result is capped at 100.
        int c = chance(lead, target);
        if (!partner.isEmpty()) {
            c = Math.max(c, chance(partner, target));
            if (mode == Expeditions.SECURE) c += info().secure();
        }
        return Math.min(100, c);
    }

    /** Duration shown for dispatch: base, area modifier, team mode. */
    private static int seconds(Network.ExpTarget t) {
        // With no duration options the trip shows 0 s. The duration reads the static lead, partner
        // and mode, not parameters, so it always reflects the team being formed.
        var mins = info().minutes();
        if (mins.isEmpty()) return 0;
        double f = t.durationPercent() / 100.0;
        // Haste cuts time only for a pair, and a larger cut applies when both pets are at home in
        // the area.
        if (!partner.isEmpty() && mode == Expeditions.HASTE) {
            boolean home = t.home().contains(lead) && t.home().contains(partner);
            f *= 1.0 - (home ? info().hasteHome() : info().haste()) / 100.0;
        }
        // Even a perfect team cannot be sped indefinitely.
        f = Math.max(1.0 - info().maxCut() / 100.0, f);
        // The duration index is clamped to the last available option.
        return (int) Math.round(mins.get(Math.min(duration, mins.size() - 1)) * 60 * f);
    }

    /** Formats a duration, with an hour part once it reaches an hour. */
    static String clock(int secs) {
        // At one hour or more the format is h:mm:ss, e.g. 3725 s gives "1:02:05". Shorter spans
        // use PetManager.clock.
        return secs >= 3600
                ? "%d:%02d:%02d".formatted(secs / 3600, secs / 60 % 60, secs % 60)
                : PetManager.clock(secs);
    }

    private static MutableComponent minutes(int m) {
        // Whole hours use the hours key, e.g. 120 gives 2. Otherwise minutes are shown, e.g. 90.
        return m % 60 == 0 ? Component.translatable("gui.milatec.expedition.hours", m / 60)
                : Component.translatable("gui.milatec.expedition.minutes", m);
    }

    private static void select(int i) {
        // Re-selecting the same area keeps the team. A new area clears it and resets picked, so
        // init presets a default lead again.
        if (area == i) return;
        area = i;
        lead = "";
        partner = "";
        picked = false;
    }

    @Override
    protected void init() {
        // init runs on opening, on resize and on every rebuildWidgets, so all widget state must
        // come from the fields.
        left = (width - W) / 2;
        top = (height - H) / 2;
        // Cleared so it holds only pets already back at this build, which tick compares against.
        readyAtBuild.clear();
        var in = info();

        var upgrade = new ExpButton(left + 386, top + 3, 26, 25,
                Component.translatable("gui.milatec.exp.upgrade"), ExpButton.Style.GHOST,
                b -> send(Network.ActionPayload.CAMP_UPGRADE, "")).image(BTN_UPGRADE);
        // The tooltip shows what the next camp stage brings and costs.
        if (in.nextCampCost().isEmpty()) {
            // An empty next-stage cost means the camp is at its top stage, so the button is
            // disabled with a max-camp hint.
            upgrade.active = false;
            upgrade.setTooltip(Tooltip.create(Component.translatable("gui.milatec.exp.max_camp")));
        } else {
            // Stage number used in the camp.milatec.<n> translation key.
            int next = in.campLevel() + 1;
            var cost = Component.empty();
            // Builds "N× item" entries joined by ", ", resolving each item id through the item
            // registry to get its display name.
            for (int i = 0; i < in.nextCampCost().size(); i++) {
                var c = in.nextCampCost().get(i);
                if (i > 0) cost.append(", ");
                cost.append(Component.literal(c.count() + "× "))
                        .append(new ItemStack(
                                BuiltInRegistries.ITEM.getValue(
                                        Identifier.parse(c.item()))).getHoverName());
            }
            upgrade.setTooltip(Tooltip.create(
                    Component.translatable("gui.milatec.exp.upgrade_hint",
                            Component.translatable("camp.milatec." + next),
                            in.nextSlots(), in.nextBonus()).append("\n")
                    .append(Component.translatable("gui.milatec.exp.upgrade_cost", cost))));
        }
        addRenderableWidget(upgrade);
        // Close button; it goes back to the parent like Escape does.
        addRenderableWidget(new ExpButton(left + 414, top + 3, 26, 25,
                Component.translatable("gui.cancel"), ExpButton.Style.GHOST,
                b -> onClose()).image(BTN_CLOSE));

        var t = selected();
        // With no selection or a locked area, only the two header buttons exist.
        if (t == null || !t.unlocked()) return;

        // Dispatched to this area — offer collection once the clock runs out.
        var run = runningIn(t);
        if (run != null) {
            var e = ClientPetState.pets.get(run.id);
            // A pet counts as back when its remaining time is 0. Recording it stops tick from
            // rebuilding again for the same pet.
            boolean back = ClientPetState.expeditionSeconds(run.id) == 0;
            if (back) readyAtBuild.add(run.id);
            var collect = new ExpButton(left + DX + 30, top + 212, 100, 18,
                    Component.translatable("gui.milatec.exp.collect"), ExpButton.Style.GREEN,
                    b -> send(Network.ActionPayload.EXPEDITION_CLAIM, run.id));
            collect.active = back && e != null;
            addRenderableWidget(collect);
            // While an area is occupied, no team, duration or send widgets are built.
            return;
        }

        var cand = candidates(t);
        // Drops a stored lead that is unknown or now blocked, for example after it was summoned
        // elsewhere.
        if (!lead.isEmpty() && (PetType.byId(lead) == null || blocked(PetType.byId(lead), t) != null))
            lead = "";
        // The partner is checked after the lead, so a partner equal to the remaining lead is also
        // cleared.
        if (!partner.isEmpty() && (PetType.byId(partner) == null || blocked(PetType.byId(partner), t) != null
                || partner.equals(lead))) partner = "";
        // Default lead — preset only, the click decides. Empty if nobody fits.
        if (lead.isEmpty() && !picked) {
            // Presets the first unblocked candidate. picked stops this after the player has
            // cleared the lead by hand.
            for (PetType p : cand)
                if (blocked(p, t) == null) { lead = p.id; break; }
        }
        // At most six candidate buttons in two columns.
        int i = 0;
        for (PetType p : cand) {
            if (i >= 6) break;
            // Example: i = 3 gives column 1 (x + 82) and row 1 (y + 15).
            int bx = left + DX + i % 2 * 82, by = top + 141 + i / 2 * 15;
            var why = blocked(p, t);
            boolean isLead = p.id.equals(lead), isPartner = p.id.equals(partner);
            var st = isLead ? ExpButton.Style.BRASS : isPartner ? ExpButton.Style.TEAL : ExpButton.Style.WOOD;
            // Clicking the lead promotes the partner (or leaves it empty), and clicking the
            // partner removes it. Otherwise the lead slot fills first and then the partner, so a
            // third pick replaces the current partner.
            var b = new ExpButton(bx, by, 78, 14, ClientPetState.name(p), st, btn -> {
                if (p.id.equals(lead)) { lead = partner; partner = ""; }
                else if (p.id.equals(partner)) partner = "";
                else if (lead.isEmpty()) lead = p.id;
                else partner = p.id;
                // Marks the team as hand-picked so init will not preset a lead over an empty
                // choice.
                picked = true;
                rebuildWidgets();
            }).face(p)
              .right(Component.literal(why == null ? chance(p.id, area) + "%" : restLabel(p)))
              .home(t.home().contains(p.id));
            // Home pets get the home line above the generic hint.
            var tip = Component.translatable("gui.milatec.exp.team_hint");
            if (t.home().contains(p.id)) tip = Component.translatable("gui.milatec.exp.home")
                    .withStyle(ChatFormatting.GREEN).append("\n").append(tip);
            // A blocked pet's button is disabled, and its reason replaces the hint in red.
            if (why != null) { b.active = false; tip = why.copy().withStyle(ChatFormatting.RED); }
            b.setTooltip(Tooltip.create(ClientPetState.name(p).copy()
                    .withStyle(p.color).append("\n").append(tip)));
            addRenderableWidget(b);
            i++;
        }

        // Duration — up to three choices.
        var mins = info().minutes();
        // Clamps a duration left over from a longer option list; an empty list gives 0.
        if (duration >= mins.size()) duration = Math.max(0, mins.size() - 1);
        // No more than three segments even if the server sends more options.
        for (int d = 0; d < Math.min(3, mins.size()); d++) {
            // Copy for the lambda, since d changes.
            int dd = d;
            var seg = new ExpButton(left + DX + 32 + d * 42, top + 189, 40, 12,
                    minutes(mins.get(d)), d == duration ? ExpButton.Style.BRASS : ExpButton.Style.WOOD,
                    b -> { duration = dd; rebuildWidgets(); });
            seg.setTooltip(Tooltip.create(Component.translatable("gui.milatec.expedition.duration_hint")));
            addRenderableWidget(seg);
        }

        // Team mode — only makes sense as a pair.
        boolean team = !partner.isEmpty();
        // Mode buttons are highlighted only for a pair; the stored mode is kept while the player
        // is alone.
        var haste = new ExpButton(left + DX + 32, top + 203, 60, 12,
                Component.translatable("gui.milatec.exp.haste", info().haste()),
                team && mode == Expeditions.HASTE ? ExpButton.Style.BRASS : ExpButton.Style.WOOD, b -> { mode = Expeditions.HASTE; rebuildWidgets(); });
        var secure = new ExpButton(left + DX + 96, top + 203, 60, 12,
                Component.translatable("gui.milatec.exp.secure_short", info().secure()),
                team && mode == Expeditions.SECURE ? ExpButton.Style.BRASS : ExpButton.Style.WOOD, b -> { mode = Expeditions.SECURE; rebuildWidgets(); });
        for (var b : List.of(haste, secure)) {
            // Without a partner both mode buttons are disabled.
            b.active = team;
            b.setTooltip(Tooltip.create(Component.translatable("gui.milatec.exp.mode_hint")));
            addRenderableWidget(b);
        }

        // Sends lead|partner|target id|duration index|mode, reading the static fields at click
        // time. A single pet sends an empty partner field and SINGLE mode.
        var send = new ExpButton(left + DX + 90, top + 216, 70, 16,
                Component.translatable("gui.milatec.exp.send"), ExpButton.Style.GREEN,
                b -> send(Network.ActionPayload.EXPEDITION, lead + "|" + partner + "|" + t.id() + "|" + duration + "|"
                        + (partner.isEmpty() ? Expeditions.SINGLE : mode)));
        // The no-lead check comes before the slot check, so it decides the tooltip when both
        // apply.
        if (lead.isEmpty()) {
            send.active = false;
            send.setTooltip(Tooltip.create(Component.translatable("gui.milatec.exp.no_pets")));
        } else if (leads().size() >= info().slots()) {
            send.active = false;
            send.setTooltip(Tooltip.create(Component.translatable("gui.milatec.exp.no_slot")));
        }
        addRenderableWidget(send);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Island hit test — circle, not rectangle.
        double mx = event.x() - left - MAP_X, my = event.y() - top - MAP_Y;
        // The island test runs only inside the map rectangle.
        if (mx >= 0 && my >= 0 && mx < MAP_W && my < MAP_H) {
            var ts = targets();
            for (int i = 0; i < ts.size(); i++) {
                var t = ts.get(i);
                // The click radius is 3 px wider than the hover ring. Where islands overlap, the
                // first in list order wins.
                if (Math.hypot(mx - t.mapX(), my - t.mapY()) <= ISLAND_R + 3) {
                    select(i);
                    rebuildWidgets();
                    return true;
                }
            }
        }
        // Running list — a click on a row selects its area.
        double rx = event.x() - left, ry = event.y() - top - (RUN_Y + 10);
        // Rows start 10 px below the running header, e.g. ry = 20 with 14 px rows gives row 1.
        if (rx >= RUN_X - 8 && rx < 250 && ry >= 0) {
            int row = (int) (ry / RUN_ROW);
            var l = leads();
            // Only the first three rows are drawn, so only those respond to clicks.
            if (row < Math.min(3, l.size())) {
                // The entry exists because leads() took it from the same map. An area id missing
                // from targets gives -1 and no selection.
                int idx = indexOf(ClientPetState.pets.get(l.get(row).id).exped().target());
                if (idx >= 0) { select(idx); rebuildWidgets(); return true; }
            }
        }
        // Other clicks go to the widgets.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The background is stretched over the whole panel with full texture coordinates.
        g.blit(BG, left, top, left + W, top + H, 0, 1, 0, 1);
        var in = info();

        var title = Component.translatable("block.milatec.expedition_camp").withStyle(ChatFormatting.BOLD);
        // Title centred on x = 106 of the panel, over the map half.
        g.text(font, title, left + 106 - font.width(title) / 2, top + 14, GOLD, true);

        ExpText.centered(g, Component.translatable("camp.milatec." + in.campLevel()), left + 225, top + 14, TEXT);
        ExpText.centered(g, Component.translatable("gui.milatec.expedition.running", leads().size(), in.slots()),
                left + 331, top + 14, MUTED);

        // Custom drawing comes first, so super draws the widgets and tooltips on top.
        drawMap(g, mouseX, mouseY);
        drawRunning(g);
        drawDetail(g);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    // ---- map ------------------------------------------------------------------

    private void drawMap(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Map origin in screen space; island positions are added to it.
        int ox = left + MAP_X, oy = top + MAP_Y;
        var ts = targets();

        // Route from the camp to every island — dimmed while locked.
        for (var t : ts) route(g, ox + CAMP_X, oy + CAMP_Y, ox + t.mapX(), oy + t.mapY(),
                t.unlocked() ? 0xFF5A3C1E : 0x705A3C1E);

        // Camp, then the islands.
        blitCentered(g, CAMP, ox + CAMP_X, oy + CAMP_Y);
        // Islands are drawn after the routes and camp, so they cover the route ends.
        for (int i = 0; i < ts.size(); i++) {
            var t = ts.get(i);
            int cx = ox + t.mapX(), cy = oy + t.mapY();
            blitCentered(g, island(t.id()), cx, cy);
            if (!t.unlocked()) {
                // The dark disc is smaller than the island radius, so the island's rim stays
                // visible.
                disc(g, cx, cy, ISLAND_R - 7, 0x90101010);
                ExpIcons.draw(g, ExpIcons.LOCK, cx - 8, cy - 8, 16);
            }
            // Gold ring for the selection, white ring for hover; hover uses the exact radius
            // without the click slack.
            if (i == area || Math.hypot(mouseX - cx, mouseY - cy) <= ISLAND_R)
                ring(g, cx, cy, ISLAND_R + 2, i == area ? GOLD : 0xC0FFFFFF);
            // Pets in the field: face, plus a mark once they are back.
            var run = runningIn(t);
            if (run != null) {
                PetFaces.draw(g, run, cx + 10, cy - 20, PetFaces.SIZE);
                // A "!" marks a lead whose timer reached 0.
                if (ClientPetState.expeditionSeconds(run.id) == 0)
                    g.text(font, "!", cx + 23, cy - 21, GREEN, true);
            }
        }
        // Name of the hovered island — over everything, kept inside the map.
        for (var t : ts) {
            int cx = ox + t.mapX(), cy = oy + t.mapY();
            // Hovered island only; the label loop stops after the first match.
            if (Math.hypot(mouseX - cx, mouseY - cy) > ISLAND_R) continue;
            var name = Component.translatable("expedition.milatec." + t.id());
            int w = ExpText.width(name) + 8;
            // Keeps the label inside the map horizontally, e.g. near the right edge x0 becomes ox
            // + MAP_W - w - 1.
            int x0 = Math.max(ox + 1, Math.min(ox + MAP_W - w - 1, cx - w / 2));
            // Islands above the camp get their label below the island and others above, clamped
            // inside the map vertically.
            int y0 = Math.max(oy + 1, Math.min(oy + MAP_H - 14, t.mapY() < CAMP_Y ? cy + ISLAND_R + 1 : cy - ISLAND_R - 14));
            g.fill(x0, y0, x0 + w, y0 + 13, 0xFF1A120A);
            g.fill(x0 + 1, y0 + 1, x0 + w - 1, y0 + 12, 0xFF3C2A1A);
            g.outline(x0, y0, w, 13, 0xFFC7961C);
            ExpText.draw(g, name, x0 + 4, y0 + 3, t.unlocked() ? GOLD : MUTED, false);
            break;
        }
    }

    /**
     * Island texture path built from the area id.
     */
    private static Identifier island(String id) {
        return Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/islands/" + id + ".png");
    }

    private static void blitCentered(GuiGraphicsExtractor g, Identifier tex, int cx, int cy) {
        // Width and height come from TextureSizes so the image is centred on its point.
        int[] size = TextureSizes.of(tex);
        int w = size[0], h = size[1];
        g.blit(tex, cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h, 0, 1, 0, 1);
    }

    /** Dotted route between two points, stopping short of the island. */
    private static void route(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        // Dots every 5 px, starting 12 px from the camp and ending before the island. For len 100
        // the loop stops at d < 82, so the last dot is at 77.
        double len = Math.hypot(x1 - x0, y1 - y0);
        for (double d = 12; d < len - ISLAND_R + 2; d += 5) {
            int x = (int) Math.round(x0 + (x1 - x0) * d / len);
            int y = (int) Math.round(y0 + (y1 - y0) * d / len);
            g.fill(x, y, x + 2, y + 1, color);
        }
    }

    private static Identifier areaIcon(String id) {
        return Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/area_icons/" + id + ".png");
    }

    // ---- who is running, and how far along ----------------------------------

    private void drawRunning(GuiGraphicsExtractor g) {
        // Lists at most three running leads with partner, area, time, chance and progress.
        var in = info();
        var l = leads();
        ExpText.draw(g, Component.translatable("gui.milatec.exp.running_title", l.size(), in.slots()),
                left + RUN_X + 6, top + RUN_Y, GOLD, false);
        if (l.isEmpty()) {
            ExpText.draw(g, Component.translatable("gui.milatec.expedition.none"), left + RUN_X, top + RUN_Y + 14,
                    MUTED, false);
            return;
        }
        for (int r = 0; r < Math.min(3, l.size()); r++) {
            var p = l.get(r);
            // The entry exists because leads() only returns pets found in the map.
            var ex = ClientPetState.pets.get(p.id).exped();
            int y = top + RUN_Y + 10 + r * RUN_ROW;
            // Lead, partner and area.
            PetFaces.draw(g, p, left + RUN_X - 1, y + 1, PetFaces.SIZE);
            // The partner face is drawn smaller, overlapping the lead's corner.
            var pp = ex.partner().isEmpty() ? null : PetType.byId(ex.partner());
            if (pp != null) PetFaces.draw(g, pp, left + RUN_X + 7, y + 7, 6);
            g.blit(areaIcon(ex.target()), left + RUN_X + 15, y - 1,
                    left + RUN_X + 31, y + 15, 0, 1, 0, 1);
            ExpText.draw(g, Component.translatable("expedition.milatec." + ex.target()),
                    left + RUN_X + 34, y + 3, TEXT, false);
            // Remaining time and the team chance.
            int secs = ClientPetState.expeditionSeconds(p.id);
            ExpIcons.draw(g, ExpIcons.CLOCK, left + 120, y + 3, 8);
            ExpText.draw(g, secs > 0 ? Component.literal(clock(secs)) : Component.translatable("gui.milatec.expedition.back"),
                    left + 131, y + 3, secs > 0 ? TEXT : GREEN, false);
            // The chance index comes from the target's list position; an unknown area gives 0 per
            // pet.
            int c = teamChance(p.id, ex.partner(), ex.mode(), indexOf(ex.target()));
            ExpText.draw(g, "→ " + c + "%", left + 170, y + 3, MUTED, false);
            // Orange while under way, green once back.
            bar(g, left + 204, y + 4, 42, 5, progress(ex, secs), secs > 0 ? ORANGE : GREEN);
        }
    }

    // ---- area detail ----------------------------------------------------------

    private void drawDetail(GuiGraphicsExtractor g) {
        var t = selected();
        int x = left + DX;
        // Without a selection, only a wrapped hint is shown.
        if (t == null) {
            int ly = top + IMG_Y - 8;
            for (FormattedCharSequence line : ExpText.split(
                    Component.translatable("gui.milatec.exp.select_area"), DW))
                { ExpText.draw(g, line, x, ly, MUTED, false); ly += ExpText.lineHeight(); }
            return;
        }
        // Island symbol, name, level — above the picture.
        g.blit(areaIcon(t.id()), x + 4, top + IMG_Y - 14, x + 20, top + IMG_Y + 2, 0, 1, 0, 1);
        g.text(font, Component.translatable("expedition.milatec." + t.id()).withStyle(ChatFormatting.BOLD),
                x + 23, top + IMG_Y - 10, GOLD, true);
        // Shows points/next, or the max label when next is negative.
        var stage = Component.literal("★" + t.stage() + " · ")
                .append(t.next() < 0 ? Component.translatable("gui.milatec.exp.max_stage")
                        : Component.literal(t.points() + "/" + t.next()));

        // Hero picture of the area.
        int ix = left + IMG_X, iy = top + IMG_Y;
        g.blit(Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/area/" + t.id() + ".png"),
                ix, iy, ix + IMG_W, iy + IMG_H, 0, 1, 0, 1);
        // Level as a sticker on the card.
        int sw = ExpText.width(stage), sx = ix + IMG_W - 5 - sw, sy = iy + IMG_H - 12;
        // Translucent backing behind the stage sticker so the text stays readable on the picture.
        g.fill(sx - 3, sy - 2, sx + sw + 2, sy + 7, 0xC0140E08);
        ExpText.draw(g, stage, sx, sy, 0xFF8FD3FF, false);
        // A full bar at max stage. Otherwise points/next, clamped to 1, with the divisor kept at
        // least 1, e.g. 30/120 gives 0.25.
        bar(g, x, top + 125, DW, 3, t.next() < 0 ? 1 : Math.min(1, (double) t.points() / Math.max(1, t.next())), 0xFF55AAFF);

        // A locked area shows the overlay and locked text and returns before the talent and team
        // sections.
        if (!t.unlocked()) {
            g.fill(ix + 3, iy + 3, ix + IMG_W - 3, iy + IMG_H - 3, 0xA0101010);
            ExpIcons.draw(g, ExpIcons.LOCK, ix + IMG_W / 2 - 8, iy + IMG_H / 2 - 8, 16);
            g.fill(x + 2, top + 134, x + DW - 2, top + 204, 0xC0140E08);
            g.outline(x + 2, top + 134, DW - 4, 70, 0xFF6E4A28);
            ExpText.centered(g, Component.translatable("gui.milatec.exp.locked_area").withStyle(ChatFormatting.BOLD),
                    x + DW / 2, top + 142, TEXT);
            int ly = top + 158;
            for (FormattedCharSequence line : ExpText.split(
                    Component.translatable("expedition.milatec." + t.id() + ".locked"), DW - 16))
                { ExpText.draw(g, line, x + 8, ly, MUTED, false); ly += ExpText.lineHeight(); }
            return;
        }
        // Talent under the picture.
        ExpIcons.draw(g, ExpIcons.talent(t.talent()), x + 1, top + 130, 8);
        ExpText.draw(g, Component.translatable("gui.milatec.exp.talent_hint",
                Component.translatable("gui.milatec.exp.talent." + t.talent())), x + 12, top + 131, MUTED, false);

        // Mirrors the occupied branch in init: status instead of team selection.
        var run = runningIn(t);
        if (run != null) {
            // Non-null because runningIn only returns pets that have an entry.
            var ex = ClientPetState.pets.get(run.id).exped();
            // Lead above, partner below.
            PetFaces.draw(g, run, x, top + 141, PetFaces.SIZE);
            ExpText.draw(g, ClientPetState.name(run), x + 16, top + 143, TEXT, false);
            var pp = ex.partner().isEmpty() ? null : PetType.byId(ex.partner());
            if (pp != null) {
                PetFaces.draw(g, pp, x, top + 155, PetFaces.SIZE);
                ExpText.draw(g, ClientPetState.name(pp), x + 16, top + 157, TEXT, false);
                // Labels the running team's mode with its current bonus value from info().
                Component m = Component.translatable(ex.mode() == Expeditions.SECURE ? "gui.milatec.exp.secure_short" : "gui.milatec.exp.haste",
                        ex.mode() == Expeditions.SECURE ? info().secure() : info().haste());
                ExpText.draw(g, m, x + DW - ExpText.width(m), top + 157, MUTED, false);
            }
            int secs = ClientPetState.expeditionSeconds(run.id);
            bar(g, x, top + 172, DW, 6, progress(ex, secs), secs > 0 ? ORANGE : GREEN);
            var status = secs > 0 ? Component.translatable("gui.milatec.exp.back_in", clock(secs))
                    : Component.translatable("gui.milatec.expedition.back");
            ExpText.centered(g, status, x + DW / 2, top + 182, secs > 0 ? TEXT : GREEN);
            // area is the selected index here, matching t.
            int c = teamChance(run.id, ex.partner(), ex.mode(), area);
            ExpText.centered(g, Component.translatable("gui.milatec.exp.chance", c),
                    x + DW / 2, top + 196, MUTED);
            return;
        }

        // No pet fits this area.
        var cand = candidates(t);
        // The hint fills the candidate button area; the duration and team labels below are still
        // drawn.
        if (cand.isEmpty()) {
            int ly = top + 143;
            for (FormattedCharSequence line : ExpText.split(
                    Component.translatable("gui.milatec.exp.no_pets"), DW))
                { ExpText.draw(g, line, x, ly, MUTED, false); ly += ExpText.lineHeight(); }
        }
        // Labels for the duration and team rows.
        ExpText.draw(g, Component.translatable("gui.milatec.exp.duration"), x, top + 191, TEXT, false);
        ExpText.draw(g, Component.translatable("gui.milatec.exp.team"), x, top + 205, TEXT, false);
        // Trip time and the team chance.
        if (!lead.isEmpty()) {
            ExpIcons.draw(g, ExpIcons.CLOCK, x + 1, top + 221, 8);
            ExpText.draw(g, clock(seconds(t)), x + 11, top + 221, TEXT, false);
            int c = teamChance(lead, partner, mode, area);
            // 80 and up is green, 50 to 79 gold, lower red.
            ExpText.draw(g, c + "%", x + 58, top + 221, c >= 80 ? GREEN : c >= 50 ? GOLD : 0xFFFF6655, false);
        }
    }

    private static double progress(Network.Exped ex, int secs) {
        // Fraction elapsed, e.g. total 600 with 150 left gives 0.75. Without a total, a running
        // trip shows half and a finished one full.
        return ex.total() > 0 ? 1.0 - (double) secs / ex.total() : (secs > 0 ? 0.5 : 1);
    }

    // ---- drawing primitives --------------------------------------------------

    private static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, double f, int color) {
        // Dark 1 px frame, inner track, then the fill. The fraction is clamped to 0..1, e.g. w 42
        // and f 0.5 fill 20 px.
        g.fill(x, y, x + w, y + h, 0xFF1A120A);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF3A2C1E);
        int fw = (int) Math.round((w - 2) * Math.max(0, Math.min(1, f)));
        if (fw > 0) g.fill(x + 1, y + 1, x + 1 + fw, y + h - 1, color);
    }

    /** Dotted selection ring, one pixel every four degrees. */
    private static void ring(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // 90 single pixels around the circle.
        for (int deg = 0; deg < 360; deg += 4) {
            double rad = Math.toRadians(deg);
            int x = (int) Math.round(cx + r * Math.cos(rad));
            int y = (int) Math.round(cy + r * Math.sin(rad));
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void disc(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // One horizontal span per row, with half-width from the circle equation, e.g. r 13 and dy
        // 5 give 12.
        for (int dy = -r; dy <= r; dy++) {
            int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.fill(cx - dx, cy + dy, cx + dx, cy + dy + 1, color);
        }
    }

    private static void send(int action, String arg) {
        // Sent through Fabric's client networking; the server applies the action.
        ClientPlayNetworking.send(new Network.ActionPayload(action, arg));
    }

    @Override
    public void tick() {
        // Rebuild once a pet in the selected area becomes ready to collect while the screen is open.
        var sel = selected();
        // Without a selection nothing is watched.
        if (sel == null) return;
        for (PetType p : PetType.ALL) {
            var e = ClientPetState.pets.get(p.id);
            // init records the pet in readyAtBuild when its collect button is built, so this
            // triggers a single rebuild per returning pet.
            if (e != null && e.exped().lead() && e.exped().target().equals(sel.id())
                    && ClientPetState.expeditionSeconds(p.id) == 0 && !readyAtBuild.contains(p.id)) {
                rebuildWidgets();
                return;
            }
        }
    }

    /** Rebuilds the widgets after a state change. */
    void rebuild() {
        // Entry point for callers outside this class after the client state changes.
        rebuildWidgets();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The inventory key also closes the screen, like Escape.
        if (event.isEscape() || minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen rather than closing all screens.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }
}
