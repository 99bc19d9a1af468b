/*
 * Wires the pet-companion features of a Fabric Minecraft mod into server events. At initialization
 * it forces registration of attachments, items, villagers and blocks. It then registers callbacks
 * for lifecycle, tracking, connection, damage, death, loot, block-break and use events. Almost
 * every callback only decides which hook applies and passes the acting player, pet level or entity
 * on to PetManager, PetBuffs, Perks, PetTraining, PetGates or PetUnlocks. Deaths end in countKill,
 * which turns a kill into gate and unlock events credited either to the killing player or to the
 * owner of the killing pet.
 */
package de.milatec;

import de.milatec.net.Network;
import de.milatec.pet.Expeditions;
import de.milatec.pet.ParrotLoot;
import de.milatec.pet.Perks;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetGates;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;
import de.milatec.pet.PetUnlocks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point that the Fabric loader calls once through onInitialize; all state lives in the
 * called classes, not here.
 */
public class MilaTec implements ModInitializer {
	public static final String MOD_ID = "milatec";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// ModAttachments.init is empty, but calling it loads the class so its static attachment
		// types are registered before any callback can read pet data.
		ModAttachments.init();
		ModItems.init();
		ModVillagers.init();
		ModBlocks.init();

		// Expedition and parrot-loot data are reloaded on every server start, before village
		// houses are added for that server.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> {
			Expeditions.load();
			ParrotLoot.load();
			ModVillagers.addVillageHouses(server);
		});

		// Pet-Tint an Spieler senden, die das Pet neu tracken
		EntityTrackingEvents.START_TRACKING.register((tracked, player) -> {
			// Only tracked pets trigger a tint packet; other entities are ignored.
			if (PetManager.isPet(tracked)) Network.sendTint(player, tracked);
		});

		Network.register();

		CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> ModCommands.register(dispatcher));

		ServerTickEvents.END_SERVER_TICK.register(PetManager::tick);
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> PetManager.onServerStopping());
		ServerEntityEvents.ENTITY_LOAD.register((e, level) -> PetManager.onEntityLoad(e));
		// onJoin runs before sendState, so the state sent to the client reflects whatever onJoin
		// changed.
		ServerPlayConnectionEvents.JOIN.register((h, s, srv) -> {
			PetManager.onJoin(h.player);
			Network.sendState(h.player);
		});
		// Ein Disconnect kann außerhalb des Server-Threads kommen — dann dort nachholen,
		// sofern der Spieler nicht schon wieder mit einem neuen Objekt online ist.
		ServerPlayConnectionEvents.DISCONNECT.register((h, srv) -> {
			ServerPlayer p = h.player;
			// On the server thread cleanup runs at once; otherwise it is queued onto the server
			// thread.
			if (srv.isSameThread()) PetManager.onDisconnect(p);
			else srv.execute(() -> {
				ServerPlayer now = srv.getPlayerList().getPlayer(p.getUUID());
				// A null lookup means the player is gone, and the same object means this session
				// is still listed; a different object under the same UUID is a newer login, so
				// cleanup is skipped to avoid touching that session.
				if (now == null || now == p) PetManager.onDisconnect(p);
			});
		});
		// Only the new player object is passed, because it is the one that stays in the world
		// after respawn.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> PetManager.onRespawn(newP));

		// Pets können nicht angegriffen werden
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
				!level.isClientSide() && PetManager.isPet(entity) ? InteractionResult.FAIL : InteractionResult.PASS);

		// Pets beschützen ihre Besitzer und sich selbst
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, damageSource, amount) -> {
			// getEntity returns the responsible entity, such as the shooter of an arrow, so pets
			// are also shielded from players' projectiles.
			Entity attacker = damageSource.getEntity();
			if (attacker != null && PetManager.isPet(attacker) && entity instanceof Player) return false; // Pet haut keinen Spieler
			// A pet is safe from players, other pets, iron and snow golems, and tamed animals
			// whose owner is a player; hostile mobs can still hurt it.
			if (PetManager.isPet(entity) && attacker != null && (attacker instanceof Player
					|| PetManager.isPet(attacker)
					|| attacker instanceof IronGolem || attacker instanceof SnowGolem
					|| (attacker instanceof OwnableEntity o && o.getOwner() instanceof Player))) {
				return false; // Pets müssen sich nicht prügeln
			}
			// The fall distance is reset as well, so the accumulated fall does not carry over into
			// a later landing.
			if (PetManager.isPet(entity) && damageSource.is(DamageTypeTags.IS_FALL)) {
				entity.resetFallDistance();
				return false; // Pets nehmen keinen Fallschaden
			}
			// Player-only perks are checked after the pet rules, so a pet that is also a player
			// target is already handled above.
			if (entity instanceof ServerPlayer p) {
				// Enderman-Pet: Chance, Projektilen auszuweichen
				if (damageSource.getDirectEntity() instanceof Projectile
						&& PetBuffs.is(p, PetType.ENDERMAN) && Perks.dodge(p, PetBuffs.level(p))) return false;
				// Enderperle: mit aktivem Endermite-Pet kein Perlenschaden
				if (damageSource.is(DamageTypes.ENDER_PEARL))
					return PetManager.data(p).activeType() != PetType.ENDERMITE;
			}
			// Any damage not matched above goes through unchanged.
			return true;
		});
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, amount) -> {
			// Pets never die through the vanilla path: the death is cancelled, mob pets are handed
			// to onPetFallen and non-mob pets are simply discarded.
			if (!PetManager.isPet(entity)) return true;
			if (entity instanceof Mob mob) PetManager.onPetFallen(mob, damageSource);
			else entity.discard();
			return false;
		});

		// nach tatsächlich erlittenem Schaden: Pet- und Perk-Hooks
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, src, base, hurt, blocked) -> {
			// hurt is the damage actually taken after reductions, so a fully blocked hit fires
			// none of the hooks below.
			if (hurt <= 0) return;
			if (PetManager.isPet(entity)) PetManager.onPetDamaged(entity, hurt);
			// Perks für Schaden, den ein Spieler mit Pet austeilt
			if (src.getEntity() instanceof ServerPlayer atk && PetBuffs.of(atk) != null)
				Perks.onPlayerHit(atk, PetBuffs.of(atk), PetBuffs.level(atk), entity, hurt,
						src.getDirectEntity() == atk);
			// Damage-taken perks run before attacker perks; the two blocks share a condition but
			// run in this order.
			if (entity instanceof ServerPlayer p && PetBuffs.of(p) != null) {
				// Perks für erlittenen Schaden
				Perks.onPlayerDamaged(p, PetBuffs.of(p), PetBuffs.level(p));
			}
			// attacker != p excludes self-inflicted damage from the retaliation perks.
			if (entity instanceof ServerPlayer p && PetBuffs.of(p) != null) {
				// Perks gegen den Angreifer
				if (src.getEntity() instanceof LivingEntity attacker && attacker != p)
					Perks.onPlayerHurtBy(p, PetBuffs.of(p), PetBuffs.level(p), attacker);
			}
		});

		// Blaze-Pet: Blockdrops werden mit einer Chance geschmolzen
		LootTableEvents.MODIFY_DROPS.register((table, context, drops) -> {
			// Entity and chest loot lack a block state, so only block drops reach the smelting
			// logic.
			if (!context.hasParameter(LootContextParams.BLOCK_STATE)) return; // nur Blockdrops
			// THIS_ENTITY is the entity that broke the block; only a player with an active Blaze
			// pet continues.
			Object ent = context.getOptional(LootContextParams.THIS_ENTITY);
			if (!(ent instanceof ServerPlayer p) || !PetBuffs.is(p, PetType.BLAZE)) return;
			// Each stack rolls on its own; with a chance of 0.3, a roll of 0.25 smelts and 0.3 or
			// more does not.
			double chance = Perks.smeltChance(PetBuffs.level(p));
			for (int i = 0; i < drops.size(); i++) {
				ItemStack s = drops.get(i);
				// A null result means the item has no smelted form, and no roll or training is
				// spent on it.
				Item ingot = Perks.smelted(s.getItem());
				if (ingot == null || p.getRandom().nextDouble() >= chance) continue;
				// The count is kept, so a stack of 3 becomes 3 of the smelted item, and each
				// smelted stack gives 0.2 training.
				drops.set(i, new ItemStack(ingot, s.getCount()));
				PetTraining.onGift(p, 0.2f);
			}
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			// Kill durch ein Pet: Perk-Hook für den Besitzer
			if (source.getEntity() != null && PetManager.isPet(source.getEntity())) {
				// The perk needs both an owner and an active pet type; when either is null the
				// kill hook is skipped.
				ServerPlayer o = PetManager.ownerOf(source.getEntity());
				PetType pt = o == null ? null : PetBuffs.of(o);
				if (pt != null) Perks.onPetKill(o, pt, entity);
			}
			// Training: Kill-Credit geht an das Pet oder an den Spieler mit Pet
			LivingEntity credit = entity.getLastHurtByMob();
			// The last attacker is kept only if it is a pet; otherwise vanilla kill credit
			// decides. If a pet hit last, the pet gets credit even when a player dealt earlier
			// damage.
			if (credit == null || !PetManager.isPet(credit)) credit = entity.getKillCredit();
			// The boolean marks whether the kill came from the pet (true) or from a player with an
			// active pet (false).
			if (credit != null && PetManager.isPet(credit)) {
				ServerPlayer owner = PetManager.ownerOf(credit);
				if (owner != null) PetTraining.onKill(owner, entity, true);
			} else if (credit instanceof ServerPlayer p && PetBuffs.of(p) != null) {
				PetTraining.onKill(p, entity, false);
			}
			// Kill-Perks für den Spieler bzw. den Besitzer des Pets
			ServerPlayer xpOwner = credit instanceof ServerPlayer p ? p : (credit != null && PetManager.isPet(credit) ? PetManager.ownerOf(credit) : null);
			if (xpOwner != null && PetBuffs.of(xpOwner) != null)
				Perks.onKill(xpOwner, PetBuffs.of(xpOwner), PetBuffs.level(xpOwner), entity);
			// countKill runs for every death and filters out non-player kills, player victims and
			// pet victims itself.
			countKill(entity, source);
		});

		// Abbau-Trigger für Gates und Training
		PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
			// Every server-side break counts once toward MINE_ANY, whatever the block.
			if (!(player instanceof ServerPlayer sp)) return;
			PetGates.event(sp, PetGates.MINE_ANY, 1);
			PetType miner = PetBuffs.of(sp);
			// Silverfish pets earn 0.05 training per block; Elder Guardian pets earn 0.1, but only
			// while the player's eyes are under water.
			if (miner == PetType.SILVERFISH) PetTraining.onGift(sp, 0.05f);
			else if (miner == PetType.ELDER_GUARDIAN && sp.isEyeInFluid(FluidTags.WATER)) PetTraining.onGift(sp, 0.1f);
			if (sp.isEyeInFluid(FluidTags.WATER)) PetGates.event(sp, PetGates.MINE_UNDERWATER, 1);
			if (state.is(Blocks.SPAWNER)) PetGates.event(sp, PetGates.MINE_SPAWNER, 1);
			// Silk Touch is checked on the main-hand item, which is the tool that broke the nest.
			if (state.is(Blocks.BEE_NEST) || state.is(Blocks.BEEHIVE))
				if (hasSilkTouch(sp, sp.getMainHandItem())) PetGates.event(sp, PetGates.SILK_NEST, 1);
		});

		// Talentaltar: Rechtsklick ohne Schleichen
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			// Only a main-hand click without sneaking opens the altar, so sneaking keeps vanilla
			// block use.
			if (hand == InteractionHand.MAIN_HAND && !player.isShiftKeyDown()
					&& level.getBlockState(hit.getBlockPos()).is(ModVillagers.TALENT_ALTAR)) {
				// The client gets SUCCESS without acting, while the server player does the actual
				// work in useAltar.
				return player instanceof ServerPlayer sp
						? ModVillagers.useAltar(sp, hit.getBlockPos(), sp.getMainHandItem())
						: InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});

		// Gates: Honig abgenommen (Schere oder Flasche)
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
			BlockState bs = level.getBlockState(hit.getBlockPos());
			ItemStack used = sp.getItemInHand(hand);
			// Honey level 5 is a full hive; only shears or a glass bottle count, and PASS lets
			// vanilla harvesting continue.
			if (bs.getBlock() instanceof BeehiveBlock && bs.getValue(BeehiveBlock.HONEY_LEVEL) >= 5
					&& (used.is(Items.SHEARS) || used.is(Items.GLASS_BOTTLE)))
				PetGates.event(sp, PetGates.HARVEST_HONEY, 1);
			return InteractionResult.PASS;
		});

		// Endermite-Pet: Enderperlen-Wurf
		UseItemCallback.EVENT.register((player, level, hand) -> {
			if (player instanceof ServerPlayer sp) {
				// The perk hook runs but PASS is still returned, so the pearl is thrown normally.
				if (player.getItemInHand(hand).is(Items.ENDER_PEARL) && PetBuffs.is(sp, PetType.ENDERMITE)) {
					Perks.onPearlThrown(sp);
				}
			}
			return InteractionResult.PASS;
		});

		// The ordering puts the pet_first phase ahead of the default phase, so these handlers run
		// before any default-phase use listener, including the counter below.
		Identifier petFirst = id("pet_first");
		UseEntityCallback.EVENT.addPhaseOrdering(petFirst, Event.DEFAULT_PHASE);
		// Checks run in order and the first non-PASS result ends the chain, so a seer villager is
		// appraised even while the player holds a name tag.
		UseEntityCallback.EVENT.register(petFirst, (player, level, hand, entity, hit) -> {
			// Seher-Dorfbewohner: Begutachtung
			if (hand == InteractionHand.MAIN_HAND && entity instanceof Villager v
					&& !PetManager.isPet(v) && ModVillagers.isSeer(v)) {
				return player instanceof ServerPlayer sp ? ModVillagers.appraise(sp, v) : InteractionResult.SUCCESS;
			}
			// Pet umbenennen per Namensschild
			if (!level.isClientSide() && hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp
					&& entity instanceof Mob m && PetManager.isPet(m) && sp.getMainHandItem().is(Items.NAME_TAG)) {
				return PetManager.useNameTag(sp, m, sp.getMainHandItem());
			}
			// Talentkristall aufs Pet
			if (!level.isClientSide() && hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp
					&& entity instanceof Mob m && PetManager.isPet(m) && sp.getMainHandItem().is(ModItems.TALENT_CRYSTAL)) {
				return PetManager.useTalentCrystal(sp, m, sp.getMainHandItem());
			}
			// Allay-Pets nehmen nichts an
			if (!level.isClientSide() && player instanceof ServerPlayer sp && entity instanceof Allay a
					&& PetManager.isPet(a) && !sp.getItemInHand(hand).isEmpty()) {
				sp.sendOverlayMessage(Component.translatable("msg.milatec.allay_no_give").withStyle(ChatFormatting.YELLOW));
				return InteractionResult.FAIL;
			}
			// Handel mit einem Dorfbewohner-Pet
			if (!level.isClientSide() && hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp
					&& entity instanceof Villager v && PetManager.isPet(v)) {
				return PetManager.tradeWithVillagerPet(sp, v, hand);
			}
			return InteractionResult.PASS;
		});

		// Unlock-Zähler für Füttern, Melken und Geben an Nicht-Pets
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			// Runs in the default phase, so it only counts when the pet_first handlers passed; it
			// always returns PASS so feeding or milking still happens.
			if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
			if (PetManager.isPet(entity)) return InteractionResult.PASS;
			ItemStack s = sp.getMainHandItem();
			// The branches exclude each other; a mooshroom counts only as an adult clicked with a
			// bowl, and a brown one also fires MILK_BROWN.
			if (entity instanceof Ocelot && (s.is(Items.COD) || s.is(Items.SALMON)))
				PetUnlocks.count(sp, PetUnlocks.FEED_OCELOT);
			else if (entity instanceof Dolphin && s.is(ItemTags.FISHES))
				PetUnlocks.count(sp, PetUnlocks.FEED_DOLPHIN);
			else if (entity instanceof MushroomCow cow && !cow.isBaby() && s.is(Items.BOWL)) {
				if (cow.getVariant() == MushroomCow.Variant.BROWN) PetGates.event(sp, PetGates.MILK_BROWN, 1);
				PetUnlocks.count(sp, PetUnlocks.MILK_MOOSHROOM);
			} else if (entity instanceof Allay a && a.getMainHandItem().isEmpty() && !s.isEmpty())
				PetUnlocks.count(sp, PetUnlocks.GIVE_ALLAY);
			return InteractionResult.PASS;
		});

		LOGGER.info("Pet Companions loaded");
	}

	// Kill-Events für Gates und Unlocks: kill:<typ> → genau dieser Typ, kill_ow:<typ> → der Typ nur in der Overworld,
	// dazu allgemeine Gate-Events; Kills von Pets zählen für den Besitzer
	private static void countKill(LivingEntity victim, DamageSource source) {
		Entity killer = source.getEntity();
		// A kill by a pet is credited to its owner; any other killer gives null and the method
		// returns.
		ServerPlayer p = killer instanceof ServerPlayer sp ? sp : (killer != null && PetManager.isPet(killer) ? PetManager.ownerOf(killer) : null);
		// Player and pet victims never count.
		if (p == null || victim instanceof Player || PetManager.isPet(victim)) return;
		// großer Slime (Größe ab 4)
		if (victim.getType() == net.minecraft.world.entity.EntityTypes.SLIME
				&& victim instanceof Slime slime && slime.getSize() >= 4)
			PetUnlocks.count(p, PetUnlocks.KILLED_BIG_SLIME);

		// The registry path, for example zombie, is appended to the KILL and KILL_OVERWORLD
		// prefixes to form per-type events.
		String type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).getPath();
		PetGates.event(p, PetGates.KILL + type, 1);
		if (victim.level().dimension() == Level.OVERWORLD) PetGates.event(p, PetGates.KILL_OVERWORLD + type, 1);
		if (victim instanceof Enemy) PetGates.event(p, PetGates.KILL_HOSTILE, 1);
		if (victim.is(net.minecraft.tags.EntityTypeTags.UNDEAD)) PetGates.event(p, PetGates.KILL_UNDEAD, 1);
		if (victim.isInWater()) PetGates.event(p, PetGates.KILL_WATER, 1);
		// nur der Spieler selbst, schleichend
		if (killer == p && p.isShiftKeyDown()) PetGates.event(p, PetGates.KILL_SNEAK, 1);
		// A jockey counts either when the victim rides a chicken or when the victim is a chicken
		// carrying a rider.
		if (victim.getVehicle() instanceof Chicken || (victim instanceof Chicken c && c.isVehicle()))
			PetGates.event(p, PetGates.KILL_JOCKEY, 1);
		// Ghast mit einem großen Feuerball erledigt
		if (type.equals("ghast") && source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball)
			PetGates.event(p, PetGates.GHAST_RETURN, 1);
	}

	private static boolean hasSilkTouch(ServerPlayer p, ItemStack tool) {
		// Silk Touch is resolved from the level's enchantment registry, because enchantment levels
		// are read through registry holders.
		var silk = p.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
				.getOrThrow(Enchantments.SILK_TOUCH);
		// Any level above zero counts as Silk Touch.
		return EnchantmentHelper.getItemEnchantmentLevel(silk, tool) > 0;
	}

	/**
	 * Builds ids in the mod's own namespace, such as "milatec:pet_first".
	 */
	public static Identifier id(String path) {
		// The namespace is always MOD_ID, so only the path differs between the mod's ids.
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
