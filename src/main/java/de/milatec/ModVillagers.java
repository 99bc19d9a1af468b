/*
 * Registers a purple amethyst-sounding altar block with its item, a rare shard item, a point of
 * interest bound to the altar, and a villager profession whose job site is that point of interest.
 * Registry entries in the static fields are created when the class loads, while init adds the
 * point of interest, profession and creative-tab entries, and addVillageHouses needs a running
 * server to edit its template pools. useAltar and appraise both look up the player's active pet
 * through PetManager. The first spends a held talent crystal via PetTraining.useCrystal and draws
 * particles from the altar to the pet, and the second charges one amethyst shard and prints graded
 * talent values.
 */
package de.milatec;

import com.google.common.collect.ImmutableSet;

import de.milatec.mixin.StructureTemplatePoolAccess;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

/**
 * Villagers: "Talent Seer" profession with the "Talent Altar" as its POI.
 * Using a talent crystal on the altar transfers it into the active pet nearby
 * and trains a talent (effect in PetTraining). The seer appraises the active
 * pet's talents for an amethyst shard. Village-house hookup via
 * StructureTemplatePoolAccess.
 */
public final class ModVillagers {

    // --- Keys ---
    public static final ResourceKey<Block> ALTAR_KEY =
        ResourceKey.create(Registries.BLOCK, MilaTec.id("talent_altar"));
    /**
     * Registered during class initialization; every block state emits light level 7, and
     * noOcclusion keeps it from hiding neighbouring faces.
     */
    public static final Block TALENT_ALTAR = Registry.register(BuiltInRegistries.BLOCK, ALTAR_KEY,
        new TalentAltarBlock(BlockBehaviour.Properties.of().setId(ALTAR_KEY)
            .mapColor(MapColor.COLOR_PURPLE).strength(3.5f).requiresCorrectToolForDrops()
            .sound(SoundType.AMETHYST).lightLevel(s -> 7).noOcclusion()));

    /**
     * Must stay below TALENT_ALTAR, because static fields initialize in text order and the
     * BlockItem would otherwise receive a null block.
     */
    public static final Item TALENT_ALTAR_ITEM = register("talent_altar",
        p -> new BlockItem(TALENT_ALTAR, p), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item TALENT_SHARD = register("talent_shard", Item::new,
        new Item.Properties().stacksTo(64).rarity(Rarity.RARE));

    /**
     * The point-of-interest key and the profession key share the path talent_seer but live in
     * separate registries.
     */
    public static final ResourceKey<PoiType> POI_KEY =
        ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, MilaTec.id("talent_seer"));
    public static final ResourceKey<VillagerProfession> SEER =
        ResourceKey.create(Registries.VILLAGER_PROFESSION, MilaTec.id("talent_seer"));

    /**
     * The weight is applied by inserting the same element this many times into a pool's template
     * list.
     */
    private static final int HOUSE_WEIGHT = 4;
    /** Village types that get the Seer house. */
    private static final String[] VILLAGES = {"plains", "desert", "savanna", "snowy", "taiga"};
    /**
     * Compared against a squared distance, so the effective bound is 64 square blocks.
     */
    private static final double ALTAR_RANGE = 8.0;

    private ModVillagers() {}

    private static Item register(String name, Function<Item.Properties, Item> ctor,
                                 Item.Properties props) {
        // The key is set on the properties before the constructor runs, so the item is built
        // already carrying its id.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, MilaTec.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, ctor.apply(props.setId(key)));
    }

    /** Register POI, profession and content (common init). */
    public static void init() {
        // One ticket lets a single villager claim a given altar, and the point of interest covers
        // all states of TALENT_ALTAR.
        PoiHelper.register(POI_KEY.identifier(), 1, 1, TALENT_ALTAR);

        // Both job-site predicates accept only this point of interest, the two sets of extra items
        // and secondary blocks are empty, and the trade map has no entries, so the seer offers no
        // trades at any level.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, SEER,
            new VillagerProfession(Component.translatable("entity.milatec.villager.talent_seer"),
                poi -> poi.is(POI_KEY), poi -> poi.is(POI_KEY),
                ImmutableSet.of(), ImmutableSet.of(),
                SoundEvents.AMETHYST_BLOCK_CHIME,
                Int2ObjectMap.ofEntries()));

        // Each listener appends the item to the end of the named creative tab's contents.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
            .register(out -> out.accept(TALENT_ALTAR_ITEM));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
            .register(out -> out.accept(TALENT_SHARD));
    }

    /**
     * Add the Seer house to the vanilla village house pools, unless it is
     * already present there.
     */
    public static void addVillageHouses(MinecraftServer server) {
        Registry<StructureTemplatePool> pools =
            server.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);
        // Counts village types that received the house, not individual elements.
        int added = 0;
        for (String v : VILLAGES) {
            StructureTemplatePool pool = pools.getValue(
                Identifier.withDefaultNamespace("village/" + v + "/houses"));
            // A pool that does not exist in this registry is skipped and not counted.
            if (pool == null) continue;
            StructureTemplatePoolAccess access = (StructureTemplatePoolAccess) (Object) pool;
            // The accessor exposes the pool's own template list, so the additions below modify the
            // live pool in place.
            ObjectArrayList<StructurePoolElement> list = access.milatec$templates();
            // For "plains" the marker is the mod namespace followed by
            // ":village/plains/talent_seer_house", so each village type uses its own template.
            String marker = MilaTec.id("village/" + v + "/talent_seer_house").toString();
            boolean present = false;
            // The duplicate check relies on each element's string form naming its template, and it
            // keeps repeated calls from adding the house again.
            for (var e : list) if (e.toString().contains(marker)) present = true;
            if (!present) {
                // A single rigid legacy element is reused for all copies added to this pool.
                var element = StructurePoolElement
                    .legacy(marker).apply(StructureTemplatePool.Projection.RIGID);
                // the weight is the number of times the element appears in the pool
                for (int i = 0; i < HOUSE_WEIGHT; i++) list.add(element);
                added++;
            }
        }
        MilaTec.LOGGER.info("Pet Companions: Talent Seer house added to {} village types", added);
    }

    // --- TALENT-ALTAR ---

    /**
     * Transfer the held crystal into the active pet (particle beam) and train.
     * Without a crystal in hand a hint is shown; without an active pet in range
     * a message instead.
     */
    public static InteractionResult useAltar(ServerPlayer player, BlockPos pos, ItemStack stack) {
        // Any item other than a talent crystal only shows a hint, and the result is still SUCCESS
        // rather than FAIL.
        if (!stack.is(ModItems.TALENT_CRYSTAL)) {
            player.sendOverlayMessage(Component.translatable("msg.milatec.altar.hint")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
            return InteractionResult.SUCCESS;
        }
        Mob pet = PetManager.activeEntity(player);
        // Example: a pet 8.5 blocks from the altar's center gives 72.25, which exceeds 64, so the
        // no-pet message is shown even though the pet exists.
        PetType activeType = PetManager.data(player).activeType();
        // the pet has to be within ALTAR_RANGE blocks of the altar
        if (pet == null || activeType == null
            || pet.distanceToSqr(Vec3.atCenterOf(pos)) > ALTAR_RANGE * ALTAR_RANGE) {
            player.sendOverlayMessage(Component.translatable("msg.milatec.crystal.altar_no_pet")
                .withStyle(ChatFormatting.YELLOW));
            return InteractionResult.FAIL;
        }
        // The crystal is removed only when useCrystal reports success and the player is not in
        // creative; on a false result the stack stays but the effects below still play.
        if (PetTraining.useCrystal(player, activeType) && !player.isCreative()) stack.shrink(1);

        // Particles and sound are sent only when the level is a ServerLevel, which is also the
        // type that provides sendParticles.
        if ((Object) player.level() instanceof ServerLevel level) {
            Vec3 from = Vec3.atCenterOf(pos);
            // Sixty enchant particles appear 0.8 above the altar's center, spread 0.4 on each
            // axis.
            level.sendParticles(ParticleTypes.ENCHANT, from.x, from.y + 0.8, from.z,
                60, 0.4, 0.4, 0.4, 0.6);
            // particle shower around the pet
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, pet.getX(),
                pet.getY() + pet.getBbHeight() / 2, pet.getZ(), 40,
                pet.getBbWidth() / 2, pet.getBbHeight() / 2, pet.getBbWidth() / 2, 0.05);
            // visual beam altar → pet: END_ROD travels along the connecting line
            Vec3 to = pet.position().add(0, pet.getBbHeight() / 2, 0);
            // Thirteen points from i = 0 to 12 split the line into twelve equal steps, from 0.6
            // above the altar center to the pet's mid-height; dividing by 12.0 keeps the fraction
            // from being truncated to 0.
            for (int i = 0; i <= 12; i++) {
                Vec3 p = from.add(0, 0.6, 0).lerp(to, i / 12.0);
                level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
            // A null player means every nearby player hears the sound, including the user.
            level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS,
                1f, 1f);
        }
        return InteractionResult.SUCCESS;
    }

    // --- VILLAGER ---

    public static boolean isSeer(Villager v) {
        // Compares the villager's current profession holder against this mod's profession key.
        return v.getVillagerData().profession().is(SEER);
    }

    /**
     * Appraise: report the active pet's talents, overall and per talent.
     */
    public static InteractionResult appraise(ServerPlayer player, Villager seer) {
        PetData data = PetManager.data(player);
        PetType who = data.activeType();
        MutableComponent head = Component.translatable("entity.milatec.villager.talent_seer")
            .withStyle(ChatFormatting.DARK_AQUA).append(": ");
        // Without an active pet nothing is charged and the seer answers with its refusal sound.
        if (who == null) {
            player.sendSystemMessage(head.append(Component.translatable("msg.milatec.seer.no_pet")
                .withStyle(ChatFormatting.GRAY)));
            seer.playSound(SoundEvents.VILLAGER_NO, 1f, 1f);
            return InteractionResult.SUCCESS;
        }
        // Cost: 1 amethyst shard (free in creative).
        if (!player.isCreative()) {
            // Searches the inventory for a slot matching a plain amethyst shard stack; a negative
            // index means none was found.
            int slot = player.getInventory().findSlotMatchingItem(new ItemStack(Items.AMETHYST_SHARD));
            if (slot < 0) {
                player.sendSystemMessage(head.append(
                    Component.translatable("msg.milatec.seer.price")
                        .withStyle(ChatFormatting.GRAY)));
                seer.playSound(SoundEvents.VILLAGER_NO, 1f, 1f);
                return InteractionResult.SUCCESS;
            }
            // One shard is taken before any report is sent, so payment always precedes the
            // appraisal.
            player.getInventory().removeItem(slot, 1);
        }

        PetData.Progress pr = data.progress(who);
        int sum = 0;
        // Example: talents 12, 10 and 9 sum to 31, which overall maps to rating 3.
        for (int i = 0; i < 3; i++) sum += pr.talents[i];

        // The overall message receives the pet's name and the translated rating, both appended
        // after the seer's name prefix.
        player.sendSystemMessage(head.append(Component.translatable(
                "msg.milatec.seer.overall",
                PetManager.petName(player, who),
                Component.translatable("seer.milatec.overall." + overall(sum))
                    .withStyle(ChatFormatting.GOLD))
            .withStyle(ChatFormatting.WHITE)));

        for (int i = 0; i < 3; i++) {
            // Example: a value of 11 gets grade 3 and is coloured green, followed by its raw value
            // out of PetTraining.MAX_TALENT.
            int v = pr.talents[i];
            player.sendSystemMessage(Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.translatable("talent.milatec." + PetTraining.KEYS[i])
                    .withStyle(ChatFormatting.GOLD))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable("seer.milatec.grade." + grade(v)).withStyle(gradeColor(v)))
                .append(Component.literal(" (" + v + "/" + PetTraining.MAX_TALENT + ")").withStyle(ChatFormatting.GRAY))
                // whether this talent is trainable on this species
                .append(Component.literal(" – ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable(PetTraining.canTrain(who, i)
                    ? "msg.milatec.seer.trainable" : "msg.milatec.seer.not_trainable")
                    .withStyle(ChatFormatting.GRAY)));
        }
        seer.playSound(SoundEvents.VILLAGER_YES, 1f, 1f);
        // The chime is played at the seer's block position with no excluded player, so everyone
        // nearby hears it.
        player.level().playSound(null, seer.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.NEUTRAL, 1f, 1f);
        return InteractionResult.SUCCESS;
    }

    /** Overall rating 0..4 from the sum of the three talents. */
    private static int overall(int sum) {
        // Thresholds rise in steps of 7 from 16, so a sum of 15 rates 0 and 37 or more rates 4.
        if (sum >= 37) return 4;
        if (sum >= 30) return 3;
        if (sum >= 23) return 2;
        if (sum >= 16) return 1;
        return 0;
    }

    /** Grade 0..5 of a single talent value. */
    private static int grade(int v) {
        // Example: 14 passes the 13 check but not 15, giving grade 4; anything below 4 is grade 0.
        if (v >= 15) return 5;
        if (v >= 13) return 4;
        if (v >= 10) return 3;
        if (v >= 7) return 2;
        if (v >= 4) return 1;
        return 0;
    }

    private static ChatFormatting gradeColor(int v) {
        // grade only returns 0 to 5, so the default branch serves grade 0 and shows it in red.
        return switch (grade(v)) {
            case 1 -> ChatFormatting.GOLD;
            case 2 -> ChatFormatting.YELLOW;
            case 3 -> ChatFormatting.GREEN;
            case 4 -> ChatFormatting.AQUA;
            case 5 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.RED;
        };
    }
}
