// Stand-in for Minecraft's AbstractVillager: offers and the trading player.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private MerchantOffers offers = new MerchantOffers();
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** The trade screen's result slot taken: pays the cost from the inventory and hands out the result. */
    public boolean trade(ServerPlayer player, int index) {
        if (index < 0 || index >= offers.size()) return false;
        MerchantOffer offer = offers.get(index);
        var cost = offer.getItemCostA();
        // Checks and takes only the first cost; Minecraft's offers can also carry a second cost.
        if (offer.isOutOfStock() || player.getInventory().countItem(cost.item()) < cost.count()) return false;
        player.getInventory().removeItem(cost.item(), cost.count());
        ItemStack result = offer.getResult().copy();
        offer.increaseUses();
        CriteriaTriggers.TRADE.trigger(player, this, result);
        player.getInventory().add(result);
        return true;
    }
}
