/*
 * Counts gold-ingot barters that players hand to adult piglins and can double what the piglin
 * gives back. The pickUpItem hook runs first. It records the unlock and stores the piglin together
 * with the UUID of the player who threw the ingot. The getBarterResponseItems hook runs later and
 * removes that entry. It resolves the player through the server player list, or falls back to the
 * nearest player within 16 blocks. If that player has the piglin brute buff and wins the perk
 * roll, the result list is doubled and the pet gets training.
 */
package de.milatec.mixin;

import de.milatec.pet.Perks;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;
import de.milatec.pet.PetUnlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zählt Tauschgeschäfte mit Piglins und verdoppelt mit dem Piglin-Brute-Buff zufällig die
 * Tauschware.
 *
 * Wer getradet hat, kommt aus dem Owner-Feld der aufgehobenen ItemEntity; gemerkt wird die
 * letzte (Piglin -> tradender Spieler)-Paarung.
 */
@Mixin(PiglinAi.class)
public class PiglinBarterMixin {

    /**
     * Weak keys let a piglin's entry disappear once the piglin is garbage collected. Each new
     * barter overwrites the previous thrower for the same piglin.
     */
    @Unique
    private static final Map<Piglin, UUID> MILATEC_BARTER_OWNER =
            new WeakHashMap<>();

    @Inject(method = "pickUpItem", at = @At("HEAD"))
    private static void milatec$countBarter(ServerLevel level, Piglin body, ItemEntity itemEntity, CallbackInfo ci) {
        // getOwner is the entity that threw the item. Baby piglins are excluded.
        if (itemEntity.getItem().is(Items.GOLD_INGOT) && body.isAdult()
                && itemEntity.getOwner() instanceof ServerPlayer p) {
            PetUnlocks.count(p, PetUnlocks.BARTER);
            MILATEC_BARTER_OWNER.put(body, p.getUUID());
        }
    }

    @Inject(method = "getBarterResponseItems", at = @At("RETURN"), cancellable = true)
    private static void milatec$doubleBarter(Piglin body, CallbackInfoReturnable<List<ItemStack>> cir) {
        // Removing the entry means each recorded pickup serves at most one response.
        UUID owner = MILATEC_BARTER_OWNER.remove(body);
        ServerPlayer p = null;
        if (owner != null) {
            ServerLevel level = (ServerLevel) body.level();
            p = level.getServer().getPlayerList().getPlayer(owner);
        }
        // This covers an unknown or offline owner. With no player nearby, the result is left
        // unchanged.
        if (p == null) {
            // Fallback: nächster Spieler in 16 Blöcken
            if (body.level().getNearestPlayer(body, 16.0) instanceof ServerPlayer near) p = near;
            else return;
        }
        // A uniform draw in [0,1) is compared with the perk chance for the buff level. A draw at
        // or above the chance keeps the normal result.
        if (!PetBuffs.is(p, PetType.PIGLIN_BRUTE) || p.getRandom().nextDouble() >= Perks.barterChance(PetBuffs.level(p))) return;
        // The new list holds the originals followed by copies of each one. For example, 3 stacks
        // become 6, and no stack instance is shared.
        List<ItemStack> doubled = new ArrayList<>(cir.getReturnValue());
        for (ItemStack s : cir.getReturnValue()) doubled.add(s.copy());
        cir.setReturnValue(doubled);
        PetTraining.onGift(p, 1.0f);
    }
}
