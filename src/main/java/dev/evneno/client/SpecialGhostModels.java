/*
 * Turns a placement target's block entity into vertex batches for a ghost preview, by acting as
 * the submit sink that the block entity's own renderer draws into. bake builds a throwaway block
 * entity, fills its render state and hands this storage to the renderer. The renderer calls back
 * into submitModel and submitModelPart. Each of those writes vertices into a Batch chosen by
 * render type, using the colour that bake set. After one or more bakes, finish turns every batch
 * into a mesh, and close frees all of it.
 */
package dev.evneno.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BedRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EndGatewayBlock;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

/** Captures block-entity model submissions into per-render-type vertex batches for ghost previews. */
final class SpecialGhostModels extends SubmitNodeStorage implements AutoCloseable {
	/**
	 * Keyed by RenderType and kept in insertion order, so batches come out in the order their
	 * render types were first submitted.
	 */
	final Map<Object, Batch> batches = new LinkedHashMap<>();
	private int color;
	/**
	 * Static, so the count is shared by every instance; bake compares it before and after to tell
	 * whether anything was drawn.
	 */
	static long submissions;

	/**
	 * Returns false when the block has no block entity or renderer, and when the renderer
	 * submitted nothing. Piston, end portal and end gateway blocks are rejected before any block
	 * entity is made.
	 */
	boolean bake(Minecraft mc, GuideSession.Target target, PoseStack pose, int tint, boolean active, float tintMultiplier) {
		BlockState state = target.state();
		if (!(state.getBlock() instanceof EntityBlock) || state.getBlock() instanceof MovingPistonBlock
				|| state.getBlock() instanceof EndPortalBlock || state.getBlock() instanceof EndGatewayBlock) return false;
		BlockEntity blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(target.pos(), state);
		if (blockEntity == null) return false;
		blockEntity.setLevel(mc.level);
		BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = mc.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
		if (renderer == null) return false;
		BlockEntityRenderState extracted = renderer.createRenderState();
		renderer.extractRenderState(blockEntity, extracted, 0.0f, Vec3.ZERO, null);
		// The freshly created block entity carries no world-derived shape, so bed and chest
		// orientation is copied from the target's block state, and chests are drawn closed.
		if (extracted instanceof BedRenderState bed) {
			bed.facing = state.getValue(BedBlock.FACING);
			bed.part = state.getValue(BedBlock.PART);
		} else if (extracted instanceof ChestRenderState chest) {
			chest.type = state.hasProperty(ChestBlock.TYPE) ? state.getValue(ChestBlock.TYPE) : ChestType.SINGLE;
			chest.facing = state.getValue(ChestBlock.FACING);
			chest.open = 0.0f;
		}
		extracted.lightCoords = 0xf000f0;
		// Alpha is 255 for the active preview and 128 otherwise. Each RGB channel blends toward
		// the tint by tintMultiplier: a tint of 0 or a multiplier of 0 gives 255, and a multiplier
		// of 1 with a channel of 0x40 gives 64.
		color = (active ? 255 : 128) << 24;
		for (int shift : new int[] {16, 8, 0}) {
			color |= Math.round(255.0f * (tint == 0 ? 1.0f : (1.0f - tintMultiplier) + tintMultiplier
					* ((tint >> shift) & 255) / 255.0f)) << shift;
		}
		long before = submissions;
		// Shrinks the model about the block centre so its faces sit just inside the cell instead
		// of exactly on its boundary.
		pose.pushPose();
		pose.translate(0.5, 0.5, 0.5);
		pose.scale(0.996f, 0.996f, 0.996f);
		pose.translate(-0.5, -0.5, -0.5);
		renderer.submit(extracted, pose, this, new CameraRenderState());
		pose.popPose();
		return submissions > before;
	}

	public <S> void submitModel(Model<? super S> model, S state, PoseStack pose,
			RenderType type, int packedLight, int packedOverlay,
			int tint, UvMapping sprite, int outlineColor) {
		// A null consumer means the render type has no Sampler0 texture; that submission is
		// dropped and not counted.
		VertexConsumer vc = consumer(type, sprite);
		if (vc == null) return;
		model.setupAnim(state);
		// Lighting is forced to full brightness with no overlay, and the submitted tint is
		// modulated by the colour that bake computed.
		model.renderToBuffer(pose, vc, 0xf000f0, OverlayTexture.NO_OVERLAY, multiplyColor(tint));
		submissions++;
	}

	@Override
	public void submitModelPart(ModelPart part, PoseStack pose,
			RenderType type, int packedLight, int packedOverlay,
			UvMapping sprite, int tint, int outlineColor) {
		VertexConsumer vc = consumer(type, sprite);
		if (vc == null) return;
		part.render(pose, vc, 0xf000f0, OverlayTexture.NO_OVERLAY, multiplyColor(tint));
		submissions++;
	}

	private VertexConsumer consumer(RenderType type,
			UvMapping sprite) {
		// The first submission of a render type looks up its Sampler0 binding and creates a batch.
		// Later submissions reuse that batch.
		Batch batch = batches.get(type);
		if (batch == null) {
			var texture = type.prepare().textures().stream().filter(t -> t.name().equals("Sampler0")).findFirst().orElse(null);
			if (texture == null) return null;
			batch = new Batch(TextureAtlas.LOCATION_BLOCKS, texture);
			batches.put(type, batch);
		}
		// When a sprite mapping is given, it wraps the shared builder so that UVs are remapped
		// into the sprite.
		return sprite == null ? batch.vertices : sprite.wrap(batch.vertices);
	}

	/**
	 * Multiplies channel by channel, scaled to 0..255. For example, a tint channel of 128 times a
	 * colour channel of 128 gives 16384 / 255 = 64, and a tint of 0xFFFFFFFF returns the colour
	 * unchanged.
	 */
	private int multiplyColor(int tint) {
		int result = 0;
		for (int shift : new int[] {24, 16, 8, 0}) {
			result |= ((tint >>> shift) & 0xff) * ((color >>> shift) & 0xff) / 255 << shift;
		}
		return result;
	}

	void finish() {
		// Must run after all bakes and before any mesh is read. Each builder is finished exactly
		// once here.
		for (Batch batch : batches.values()) batch.mesh = batch.vertices.build();
	}

	@Override
	public void close() {
		for (Batch batch : batches.values()) batch.close();
		batches.clear();
		// Also empties the inherited submit storage, so nothing queued through the base class
		// outlives this instance.
		getSubmitsPerOrder().clear();
	}

	static final class Batch implements AutoCloseable {
		final Identifier texture;
		final PreparedRenderType.Texture binding;
		/**
		 * Starts at 4096 bytes and is owned by this batch; close releases it after the mesh.
		 */
		final ByteBufferBuilder memory = new ByteBufferBuilder(4096);
		final BufferBuilder vertices;
		MeshData mesh;

		Batch(Identifier texture) {
			this(texture, null);
		}

		/**
		 * Vertex layout follows the translucent entity type for the texture. In shader mode the
		 * format switches to the preview pipeline's entity format instead.
		 */
		Batch(Identifier texture, PreparedRenderType.Texture binding) {
			this.texture = texture;
			this.binding = binding;
			var type = RenderTypes.entityTranslucent(texture);
			this.vertices = new BufferBuilder(memory, type.primitiveTopology(),
					GuideRenderer.shaderMode ? GhostPreviewPipeline.ENTITY_FORMAT : type.format());
		}

		@Override
		public void close() {
			if (mesh != null) mesh.close();
			memory.close();
		}
	}
}
