/*
 * Runs a server-side printer that places a player's uploaded block plan over many ticks, pacing
 * and limiting their placements. A plan arrives in chunks through receive, which checks their
 * order and builds a Job keyed by the player's UUID. Once the Job is ready, tick scans it each
 * game tick, chooses reachable and affordable targets, and sends them to the client. The client's
 * placement attempts come back through approve, which enforces per-job and global budgets, and
 * through result, which records outcomes and retry delays. A control packet must keep renewing the
 * Job's lease, or tick stops it.
 */
package dev.evneno;

import dev.evneno.model.BuildStates;
import dev.evneno.network.CreativeBuildPayload;
import dev.evneno.network.EasyPlacePayload;
import dev.evneno.network.PrinterControlPayload;
import dev.evneno.network.PrinterPlanPayload;
import dev.evneno.network.PrinterSkipPayload;
import dev.evneno.network.PrinterStatusPayload;
import dev.evneno.network.PrinterTargetsPayload;
import dev.evneno.platform.CommonPlatform;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SurvivalPrinter {
    /**
     * Set by the system property evneno.printerTrace; when true, result prints one line per
     * reported placement.
     */
    private static final boolean TRACE=Boolean.getBoolean("evneno.printerTrace");
    /**
     * Holds at most one job per player, because receive rejects a new plan while one exists, and
     * at most 16 in total. Insertion order means earlier jobs use the shared per-tick attempt
     * budget in tick first.
     */
    private static final Map<UUID,Job> JOBS=new LinkedHashMap<>();
    /**
     * A job starts with a 60-tick lease and may first be stepped on the next tick.
     */
    private static final class Job{final CreativeBuildPayload first;final boolean creative;Job(CreativeBuildPayload p,long tick,boolean creative){this.creative=creative;first=p;lease=tick+60;nextStep=tick+1;}
        /**
         * blocks keeps plan order, and a block's index there is its key in complete, retry and
         * cells; unique only catches duplicate positions during upload and is nulled once the plan
         * is whole. complete bits are only ever set, so a block broken after being counted is not
         * revisited.
         */
        final List<CreativeBuildPayload.Placement> blocks=new ArrayList<>();Set<BlockPos> unique=new HashSet<>();final BitSet complete=new BitSet();final Map<BlockPos,List<Integer>>cells=new HashMap<>();long[]retry;int done;
        /**
         * requested maps positions sent to the client to their block index, and remainingRequests
         * counts the placement results still expected per position.
         */
        final Map<BlockPos,Integer>requested=new HashMap<>();final Map<BlockPos,Integer>remainingRequests=new HashMap<>();long requestedAt;long acceptedTick=-1;int accepted;long lease;long nextStep;long nextStatus;int cursor;int placed;boolean ready;String lastStatus="";}
    /**
     * Global approval budget shared by all players, reset whenever the server tick count changes.
     */
    private static int budgetTick=-1,budgetUsed;
    private SurvivalPrinter(){}
    public static void register(){CommonPlatform.PayloadTypeRegistry.clientboundPlay().register(PrinterTargetsPayload.TYPE,PrinterTargetsPayload.CODEC);CommonPlatform.PayloadTypeRegistry.serverboundPlay().register(PrinterSkipPayload.TYPE,PrinterSkipPayload.CODEC);CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(PrinterSkipPayload.TYPE,(p,c)->result(c.player(),p.job(),p.pos(),new EasyPlacer.Result(false,"Waiting for an available target/material")));CommonPlatform.PayloadTypeRegistry.serverboundPlay().register(PrinterPlanPayload.TYPE,PrinterPlanPayload.CODEC);CommonPlatform.PayloadTypeRegistry.serverboundPlay().register(PrinterControlPayload.TYPE,PrinterControlPayload.CODEC);CommonPlatform.PayloadTypeRegistry.clientboundPlay().register(PrinterStatusPayload.TYPE,PrinterStatusPayload.CODEC);
     CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(PrinterPlanPayload.TYPE,(p,c)->receive(c.player(),p.plan()));
     // Control packets for another job id are ignored. running=false drops the job; otherwise the
     // lease is pushed 60 ticks ahead, so the client must keep sending these or tick stops the
     // job.
     CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(PrinterControlPayload.TYPE,(p,c)->{Job job=JOBS.get(c.player().getUUID());if(job==null||!job.first.job().equals(p.job()))return;if(!p.running()){JOBS.remove(c.player().getUUID());status(c.player(),job,false,"Stopped");}else job.lease=c.player().level().getGameTime()+60;});
    // Jobs are stepped at the end of each server tick and dropped on disconnect or server stop.
    CommonPlatform.ServerTickEvents.END_SERVER_TICK.register(SurvivalPrinter::tick);CommonPlatform.ServerPlayConnectionEvents.DISCONNECT.register((h,s)->JOBS.remove(h.player.getUUID()));CommonPlatform.ServerLifecycleEvents.SERVER_STOPPED.register(s->JOBS.clear());}
    /**
     * A job may run only while the player is alive, in survival or creative, has no container
     * screen open, and holds neither wand in the main hand.
     */
    private static boolean allowed(ServerPlayer p){return p.isAlive()&&(p.gameMode()==GameType.SURVIVAL||p.isCreative())&&p.containerMenu==p.inventoryMenu&&!p.getMainHandItem().is(EvneNo.MEGAZE_WAND)&&!p.getMainHandItem().is(EvneNo.CREATIVE_MEGAZE_WAND);}
    /**
     * Plan chunks must arrive in order. Chunk offset 0 opens the job, later chunks append, and the
     * chunk that reaches total makes it ready.
     */
    public static void receive(ServerPlayer player,CreativeBuildPayload plan){long now=player.level().getGameTime();Job job=JOBS.get(player.getUUID());
        if(!CommonPlatform.ServerPlayNetworking.canSend(player,PrinterTargetsPayload.TYPE)||!allowed(player)||!player.level().dimension().identifier().equals(plan.dimension())||plan.replace()){reject(player,plan,"Printer unavailable in this mode, dimension or inventory.");return;}
        // Offset 0 is refused while this player already has a job or 16 jobs exist.
        if(plan.offset()==0){if(job!=null||JOBS.size()>=16){reject(player,plan,"A printer job is already active or the server is busy.");return;}job=new Job(plan,now,player.isCreative());JOBS.put(player.getUUID(),job);}
        // Each chunk must continue exactly where the last one ended, with the same id, total,
        // dimension and replace flag, and none may arrive after the job is ready.
        if(job==null||job.ready||!job.first.job().equals(plan.job())||job.blocks.size()!=plan.offset()||job.first.total()!=plan.total()||job.first.replace()!=plan.replace()||!job.first.dimension().equals(plan.dimension())){reject(player,plan,"Invalid printer packet order.");return;}
        // The id round-trip check rejects ids that do not map back to themselves. The whole job is
        // dropped on the first bad entry, including a repeated position.
        for(var b:plan.blocks()){var state=Block.stateById(b.state());if(b.state()<0||Block.getId(state)!=b.state()||state.isAir()||!player.level().isInWorldBounds(b.pos())||!job.unique.add(b.pos())){reject(player,plan,"Invalid printer block plan.");return;}job.blocks.add(b);}
        // Indexes each block by its 4x4x4 cell so tick can gather nearby targets without scanning
        // the whole plan.
        if(job.blocks.size()==plan.total()){job.retry=new long[job.blocks.size()];for(int i=0;i<job.blocks.size();i++)job.cells.computeIfAbsent(cell(job.blocks.get(i).pos()),k->new ArrayList<>()).add(i);job.unique=null;job.ready=true;status(player,job,true,"Running");}}
    /**
     * Only a job with the same id as the rejected plan is removed, so a stray packet for another
     * job leaves the current one running.
     */
    private static void reject(ServerPlayer p,CreativeBuildPayload plan,String reason){Job current=JOBS.get(p.getUUID());if(current!=null&&current.first.job().equals(plan.job()))JOBS.remove(p.getUUID());CommonPlatform.ServerPlayNetworking.send(p,new PrinterStatusPayload(plan.job(),false,reason,0));}
    /**
     * Inactive updates always go out. Active ones are throttled to a message change or 20 ticks
     * since the last send.
     */
    private static void status(ServerPlayer p,Job job,boolean active,String message){if(!active||!message.equals(job.lastStatus)||p.level().getGameTime()>=job.nextStatus){CommonPlatform.ServerPlayNetworking.send(p,new PrinterStatusPayload(job.first.job(),active,message,job.placed));job.lastStatus=message;job.nextStatus=p.level().getGameTime()+20;}}
    /**
     * Buckets positions into 4x4x4 cells for range lookups.
     * An arithmetic shift by 2 floors negative coordinates too, so -1 maps to cell -1, not 0.
     */
    private static BlockPos cell(BlockPos p){return new BlockPos(p.getX()>>2,p.getY()>>2,p.getZ()>>2);}    private static void done(Job job,int i){if(!job.complete.get(i)){job.complete.set(i);job.done++;}}
    /**
     * Accepts a placement only if it matches an outstanding request for the same state and
     * dimension with the main hand. On a pause, a request older than 40 ticks, an expired lease,
     * or reaching 16 approvals per job per game tick or 128 server-wide per tick, it reports a
     * failed result, which sets a 5-tick retry.
     */
    public static boolean approve(ServerPlayer player,UUID id,EasyPlacePayload placement){Job job=JOBS.get(player.getUUID());if(job==null||!job.first.job().equals(id)||!job.ready)return false;Integer index=job.requested.get(placement.pos());if(index==null||job.blocks.get(index).state()!=placement.state()||!job.first.dimension().equals(placement.dimension())||placement.hand()!=InteractionHand.MAIN_HAND)return false;long now=player.level().getGameTime();int tick=player.level().getServer().getTickCount();if(tick!=budgetTick){budgetTick=tick;budgetUsed=0;}if(job.acceptedTick!=now){job.acceptedTick=now;job.accepted=0;}if(!allowed(player)||job.creative!=player.isCreative()||player.isShiftKeyDown()||player.isUsingItem()||now>job.lease||now-job.requestedAt>40||job.accepted>=16||budgetUsed>=128){result(player,id,placement.pos(),new EasyPlacer.Result(false,"Paused or placement budget reached"));return false;}job.accepted++;budgetUsed++;return true;}
    /**
     * Results for positions not currently requested are ignored. A double slab was requested
     * twice, so its entry stays until both results arrive; a missing count defaults to 1 and
     * clears the entry. A success allows a retry next tick and a failure waits 5 ticks. Only a
     * success whose world state now matches counts toward done.
     */
    public static void result(ServerPlayer player,UUID id,BlockPos pos,EasyPlacer.Result result){Job job=JOBS.get(player.getUUID());if(job==null||!job.first.job().equals(id))return;Integer index=job.requested.get(pos);if(index==null)return;if(TRACE)System.out.println("PRINTER_TRACE pos="+pos+" placed="+result.placed()+" reason="+result.message()+" expected="+Block.stateById(job.blocks.get(index).state())+" actual="+player.level().getBlockState(pos));int remaining=job.remainingRequests.getOrDefault(pos,1)-1;if(remaining<=0){job.requested.remove(pos);job.remainingRequests.remove(pos);}else job.remainingRequests.put(pos,remaining);long now=player.level().getGameTime();job.retry[index]=now+(result.placed()?1:5);if(result.placed()){job.placed++;if(BuildStates.matches(player.level().getBlockState(pos),Block.stateById(job.blocks.get(index).state())))done(job,index);}
        if(job.done==job.blocks.size()){status(player,job,false,"Complete");JOBS.remove(player.getUUID());}else status(player,job,true,result.placed()?"Running":result.message());}
    /**
     * attempts is one budget of 128 shared by all jobs in this pass. Any job that fails the mode,
     * lease, dimension or screen checks is stopped and removed, and sneaking or using an item only
     * pauses it.
     */
    private static void tick(MinecraftServer server){int attempts=128;var it=JOBS.entrySet().iterator();while(it.hasNext()){var entry=it.next();Job job=entry.getValue();ServerPlayer player=server.getPlayerList().getPlayer(entry.getKey());if(player==null){it.remove();continue;}ServerLevel level=player.level();long now=level.getGameTime();if(!allowed(player)||now>job.lease||!level.dimension().identifier().equals(job.first.dimension())||job.creative!=player.isCreative()){status(player,job,false,"Stopped: screen, wand, mode, dimension or connection changed");it.remove();continue;}if(!job.ready||now<job.nextStep)continue;if(player.isShiftKeyDown()){status(player,job,true,"Paused: sneaking");continue;}if(player.isUsingItem()){status(player,job,true,"Paused: using an item");continue;}job.nextStep=now+1;
            // Round-robin scan of up to 512 plan entries from cursor, marking blocks in loaded
            // chunks that already match as complete, including ones placed by other means.
            int scan=Math.min(512,job.blocks.size());for(int n=0;n<scan;n++){int index=job.cursor;job.cursor=(job.cursor+1)%job.blocks.size();if(!job.complete.get(index)){var b=job.blocks.get(index);BlockPos p=b.pos();if(level.getChunkSource().hasChunk(p.getX()>>4,p.getZ()>>4)&&BuildStates.matches(level.getBlockState(p),Block.stateById(b.state()))){done(job,index);}}}
            // While a batch is outstanding and under 40 ticks old, no new batch is sent; older
            // requests are dropped. The cell bounds use the same shift as cell, for example eye x
            // 10.2 with range 4.5 gives cells 1 to 3.
            if(!job.requested.isEmpty()){if(now-job.requestedAt<=40)continue;job.requested.clear();job.remainingRequests.clear();}Vec3 eye=player.getEyePosition();double range=player.blockInteractionRange();ArrayList<Integer> candidates=new ArrayList<>();int minX=(int)Math.floor(eye.x-range)>>2,maxX=(int)Math.floor(eye.x+range)>>2,minY=(int)Math.floor(eye.y-range)>>2,maxY=(int)Math.floor(eye.y+range)>>2,minZ=(int)Math.floor(eye.z-range)>>2,maxZ=(int)Math.floor(eye.z+range)>>2;
            // Past 4096 cells, which is 16 per axis, it falls back to every incomplete block.
            // Candidates go lowest Y first, then nearest to the eye.
            if((long)(maxX-minX+1)*(maxY-minY+1)*(maxZ-minZ+1)>4096L){for(int i=0;i<job.blocks.size();i++)if(!job.complete.get(i))candidates.add(i);}else for(int x=minX;x<=maxX;x++)for(int y=minY;y<=maxY;y++)for(int z=minZ;z<=maxZ;z++){List<Integer>cell=job.cells.get(new BlockPos(x,y,z));if(cell!=null)for(int i:cell)if(!job.complete.get(i))candidates.add(i);} candidates.sort(Comparator.<Integer>comparingInt(i->job.blocks.get(i).pos().getY()).thenComparingDouble(i->job.blocks.get(i).pos().distToCenterSqr(eye)));
            int playerBatch=16;String reason="Move closer to unfinished blocks";Inventory inventory=player.getInventory();HashMap<Item,Integer> counts=new HashMap<>();
            // In survival, the first 36 inventory slots are counted per item, and each request
            // deducts from this local tally only.
            if(!job.creative)for(int i=0;i<36;i++){var s=inventory.getItem(i);if(!s.isEmpty())counts.merge(s.getItem(),s.getCount(),Integer::sum);}
            var batch=new ArrayList<CreativeBuildPayload.Placement>();var denied=new HashSet<Item>();String missing="";
            // Each check skips the block with a reason for the status line. Occupied positions or
            // failed visibility set a 5-tick retry. Blocks already waiting on a retry report the
            // last failure message, or a generic wait after a pause or success. A double slab may
            // target an existing single slab of the same block.
            for(int i:candidates){if(playerBatch==0||attempts==0)break;var b=job.blocks.get(i);var p=b.pos();if(!level.getChunkSource().hasChunk(p.getX()>>4,p.getZ()>>4)||new AABB(p).distanceToSqr(eye)>range*range)continue;var expected=Block.stateById(b.state());if(BuildStates.matches(level.getBlockState(p),expected)){done(job,i);continue;}if(job.retry[i]>now){if(reason.equals("Move closer to unfinished blocks"))reason=job.lastStatus.startsWith("Paused")||job.lastStatus.equals("Running")?"Waiting for blocked targets":job.lastStatus;continue;}String visibility=PlacementVisibility.failure(player,p,false);if(visibility==null)visibility=PlacementVisibility.spaceFailure(player,p,expected);if(visibility!=null){reason=visibility;job.retry[i]=now+5;continue;}var current=level.getBlockState(p);boolean mergeableSlab=current.is(expected.getBlock())&&expected.hasProperty(BlockStateProperties.SLAB_TYPE)&&expected.getValue(BlockStateProperties.SLAB_TYPE)==SlabType.DOUBLE;if(!current.canBeReplaced()&&!mergeableSlab){reason="clear the occupied position first.";job.retry[i]=now+5;continue;}
            // Upper halves and bed heads are never requested; they are left to match once their
            // counterpart exists. A double slab over air takes two placements, capped by the
            // player and global budgets and by items left. An item that runs out is denied for the
            // rest of the pass, and the first missing item becomes the status. The batch reuses
            // the plan payload with offset 0.
            if(expected.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)&&expected.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)==DoubleBlockHalf.UPPER||expected.hasProperty(BlockStateProperties.BED_PART)&&expected.getValue(BlockStateProperties.BED_PART)==BedPart.HEAD){reason="Waiting for lower half or bed foot";continue;}var item=expected.getBlock().asItem();if(!(item instanceof BlockItem)){reason="Cannot place "+expected.getBlock().getName().getString();continue;}int actions=1;if(expected.hasProperty(BlockStateProperties.SLAB_TYPE)&&expected.getValue(BlockStateProperties.SLAB_TYPE)==SlabType.DOUBLE&&!current.is(expected.getBlock()))actions=2;actions=Math.min(actions,Math.min(playerBatch,attempts));if(!job.creative){if(denied.contains(item))continue;int have=counts.getOrDefault(item,0);if(have<1){denied.add(item);if(missing.isEmpty())missing="Need "+expected.getBlock().getName().getString();continue;}actions=Math.min(actions,have);counts.put(item,have-actions);}for(int k=0;k<actions;k++)batch.add(b);job.requested.put(p,i);job.remainingRequests.put(p,actions);attempts-=actions;playerBatch-=actions;}if(!batch.isEmpty()){job.requestedAt=now;CommonPlatform.ServerPlayNetworking.send(player,new PrinterTargetsPayload(new CreativeBuildPayload(job.first.job(),job.first.dimension(),batch.size(),0,false,batch)));}
            // Status prefers Running when a batch went out, then a missing item, then the last
            // skip reason.
            if(job.done==job.blocks.size()){status(player,job,false,"Complete");it.remove();}else status(player,job,true,!batch.isEmpty()?"Running":!missing.isEmpty()?missing:reason);}}
}
