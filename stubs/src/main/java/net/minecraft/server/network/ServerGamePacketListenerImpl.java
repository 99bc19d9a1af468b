// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server, and the actions the client sends.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Sends a vanilla packet to this player's client (see standin.Net). */
    public void send(Packet packet) {
        standin.Net.toClient(player, packet);
    }

    private ServerLevel level() {
        return player.level();
    }

    /** Right-click with an item in the air: UseItemCallback, then the item's own use. */
    public InteractionResult useItem(InteractionHand hand) {
        InteractionResult r = UseItemCallback.EVENT.invoker().interact(player, level(), hand);
        if (r != InteractionResult.PASS) return r;
        ItemStack stack = player.getItemInHand(hand);
        r = stack.getItem().use(level(), player, hand);
        if (r.consumesAction()) player.awardStat(Stats.ITEM_USED.get(stack.getItem()), 1);
        return r;
    }

    /** Right-click on a block: UseBlockCallback, then the held item's use. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        InteractionResult r = UseBlockCallback.EVENT.invoker().interact(player, level(), hand, new BlockHitResult(pos));
        return r != InteractionResult.PASS ? r : useItem(hand);
    }

    /** Right-click on an entity: UseEntityCallback, then the vanilla interaction (trading with a villager). */
    public InteractionResult interact(Entity target, InteractionHand hand) {
        InteractionResult r = UseEntityCallback.EVENT.invoker().interact(player, level(), hand, target, new EntityHitResult(target));
        if (r != InteractionResult.PASS) return r;
        if (target instanceof net.minecraft.world.entity.npc.villager.Villager v && !v.isTrading() && !v.getOffers().isEmpty()) {
            v.setTradingPlayer(player);
            return v.openTradingScreen(player, v.getDisplayName(), v.getVillagerData().level()).isPresent()
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: AttackEntityCallback, then a hit with the player's attack damage. */
    public boolean attack(Entity target) {
        InteractionResult r = AttackEntityCallback.EVENT.invoker().interact(player, level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (r != InteractionResult.PASS) return false;
        // This is a plain hit of the attack damage value; Minecraft also scales it by the attack
        // cooldown and adds critical hits, enchantment damage and knockback.
        return target.hurtServer(level(), player.damageSources().playerAttack(player),
                (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Mining a block: removed, its drops through MODIFY_DROPS dropped, the stat counted, then PlayerBlockBreakEvents.AFTER. */
    public void breakBlock(BlockPos pos) {
        // No PlayerBlockBreakEvents.BEFORE is fired and no tool or game mode is checked; in the
        // game, BEFORE can cancel the break.
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return;
        level().removeBlock(pos, false);
        List<ItemStack> drops = new ArrayList<>();
        // A fixed choice stands in for the block's loot table, with no tool check, silk touch or
        // fortune, so stone drops cobblestone even when mined by hand.
        Item drop = state.is(Blocks.IRON_ORE) ? Items.RAW_IRON : state.is(Blocks.GOLD_ORE) ? Items.RAW_GOLD
                : state.is(Blocks.COPPER_ORE) ? Items.RAW_COPPER : state.is(Blocks.STONE) ? Items.COBBLESTONE : state.getBlock().asItem();
        if (drop != null && drop != Items.AIR) drops.add(new ItemStack(drop));
        LootContext ctx = new LootContext().withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.THIS_ENTITY, player).withParameter(LootContextParams.TOOL, player.getMainHandItem());
        // The event gets a direct holder of a fresh table with no registry key, so a listener that
        // checks for a particular table's key finds no match.
        LootTableEvents.MODIFY_DROPS.invoker().modifyLootTableDrops(Holder.direct(new LootTable()), ctx, drops);
        for (ItemStack s : drops)
            level().addFreshEntity(new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s));
        player.awardStat(Stats.BLOCK_MINED.get(state.getBlock()), 1);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level(), player, pos, state, null);
    }
}
