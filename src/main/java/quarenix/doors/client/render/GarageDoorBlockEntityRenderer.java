/*
 * Renders a whole garage door column as moving panels, drawn only from the entity of the column's
 * top block. extractRenderState runs first and fills a GarageDoorRenderState with the facing, the
 * animation time and one light value per block, top first. submit then walks those light values
 * and draws one segment per block. Each segment is rotated for facing, mirrored on Z-axis doors
 * once opening has begun, and moved by its own slide, flip and rise timing. The top segment's
 * window is drawn in a separate translucent pass, while every other face is drawn in the cutout
 * pass.
 */
package quarenix.doors.client.render;

import quarenix.doors.Coaltraindoors;
import quarenix.doors.block.GarageDoorBlock;
import quarenix.doors.blockentity.GarageDoorBlockEntity;
import quarenix.doors.garage.GarageDoorLogic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GarageDoorBlockEntityRenderer implements BlockEntityRenderer<GarageDoorBlockEntity, GarageDoorRenderState> {
    private static final Identifier BLOCK_ATLAS = TextureAtlas.LOCATION_BLOCKS;
    private static final Identifier BASE_TEXTURE = Coaltraindoors.id("block/garage_door");
    private static final Identifier TOP_TEXTURE = Coaltraindoors.id("block/garage_door_top");

    /**
     * The panel slab runs from 6.5/16 to 9.5/16 in Z, so it is 3/16 thick and centred at 0.5;
     * HALF_THICKNESS is therefore 0.09375.
     */
    private static final float MIN_Z = 0.40625F;
    private static final float MAX_Z = 0.59375F;
    private static final float HALF_THICKNESS = (MAX_Z - MIN_Z) / 2.0F;

    /**
     * Window bounds in block units; the U/V bounds are the same edges in sprite pixels (0 to 16),
     * e.g. X 3/16 matches U 3.
     */
    private static final float WINDOW_MIN_X = 3.0F / 16.0F;
    private static final float WINDOW_MAX_X = 13.0F / 16.0F;
    private static final float WINDOW_MIN_Y = 5.0F / 16.0F;
    private static final float WINDOW_MAX_Y = 11.0F / 16.0F;
    private static final float WINDOW_MIN_U = 3.0F;
    private static final float WINDOW_MAX_U = 13.0F;
    private static final float WINDOW_MIN_V = 5.0F;
    private static final float WINDOW_MAX_V = 11.0F;

    private final SpriteGetter sprites;

    public GarageDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public GarageDoorRenderState createRenderState() {
        return new GarageDoorRenderState();
    }

    @Override
    public void extractRenderState(GarageDoorBlockEntity entity, GarageDoorRenderState renderState, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(entity, renderState, partialTicks, cameraPosition, breakProgress);

        Level level = entity.getLevel();
        // Cleared before the early returns so that in those cases submit's loop runs zero times
        // and draws nothing left from earlier values in this state.
        renderState.segmentLights = new int[0];
        if (level == null) {
            return;
        }

        BlockState blockState = entity.getBlockState();
        BlockPos top = GarageDoorLogic.getTopOfColumn(level, entity.getBlockPos(), blockState);
        // Only the top block draws the column; entities lower in the column keep an empty light
        // array, so the column is drawn once.
        if (!top.equals(entity.getBlockPos())) {
            return;
        }

        int columnHeight = GarageDoorLogic.getColumnHeight(level, top, blockState);
        renderState.facing = blockState.getValue(GarageDoorBlock.FACING);
        // The full animation length handed over is one TICKS_PER_PANEL per block, e.g. 3 periods
        // for a 3-high door.
        renderState.animationTicks = entity.getRenderAnimationTicks(partialTicks, columnHeight * GarageDoorLogic.TICKS_PER_PANEL);
        renderState.segmentLights = new int[columnHeight];
        // Index 0 is the top block and index i is i blocks below it, the same order submit uses to
        // tell the top segment apart.
        for (int i = 0; i < columnHeight; i++) {
            renderState.segmentLights[i] = LightCoordsUtil.getLightCoords(level, top.below(i));
        }
    }

    @Override
    public void submit(GarageDoorRenderState state, PoseStack matrices, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sprite = this.sprites.get(new SpriteId(BLOCK_ATLAS, BASE_TEXTURE));
        TextureAtlasSprite topSprite = this.sprites.get(new SpriteId(BLOCK_ATLAS, TOP_TEXTURE));
        int segmentCount = state.segmentLights.length;
        for (int i = 0; i < segmentCount; i++) {
            // Only the top segment swaps in the top sprite, and only for its front and back; its
            // sides still use the base sprite.
            boolean top = i == 0;
            int light = state.segmentLights[i];
            TextureAtlasSprite frontSprite = top ? topSprite : sprite;

            // Each segment gets its own pushed pose so transforms never carry over to the next
            // segment. Because the animation transform is applied last, it moves the panel in
            // north-facing door space before the mirror and facing rotation act.
            matrices.pushPose();
            applyFacingTransform(matrices, state.facing);
            applyNorthSouthOpenMirror(matrices, state.facing, state.animationTicks);
            applySegmentAnimationTransform(matrices, state.animationTicks, i, segmentCount);

            // In the cutout pass the window consumer is null, and in the translucent pass the main
            // consumer is null, so each quad is drawn in exactly one pass.
            collector.submitCustomGeometry(matrices, RenderTypes.entityCutout(BLOCK_ATLAS), (pose, vertexConsumer) ->
                    this.renderSegment(pose, vertexConsumer, null, frontSprite, sprite, light, OverlayTexture.NO_OVERLAY, top));
            if (top) {
                collector.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(BLOCK_ATLAS), (pose, vertexConsumer) ->
                        this.renderSegment(pose, null, vertexConsumer, frontSprite, sprite, light, OverlayTexture.NO_OVERLAY, true));
            }
            matrices.popPose();
        }
    }

    /**
     * Returning true keeps the column drawn even when the block itself is off screen, since panels
     * move well away from it.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(GarageDoorBlockEntity entity) {
        Level level = entity.getLevel();
        if (level == null) {
            // Without a level the column cannot be measured, so the box covers just this block.
            return new AABB(entity.getBlockPos());
        }

        BlockPos top = GarageDoorLogic.getTopOfColumn(level, entity.getBlockPos(), entity.getBlockState());
        int columnHeight = GarageDoorLogic.getColumnHeight(level, top, entity.getBlockState());
        // The box starts at the bottom block, grows up to the top and is then inflated by height+1
        // on every side to cover sliding and swinging panels; for a 3-high door it spans 3 blocks
        // vertically and is then inflated by 4.
        return new AABB(top.below(columnHeight - 1))
                .expandTowards(0.0, columnHeight - 1, 0.0)
                .inflate(columnHeight + 1);
    }

    private void applyFacingTransform(PoseStack matrices, Direction facing) {
        // The geometry is built facing north, with its front at MIN_Z and normal -Z. Other facings
        // rotate about the block centre, while UP and DOWN fall back to no rotation.
        float rotationY = switch (facing) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 270.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
        if (rotationY != 0.0F) {
            matrices.translate(0.5F, 0.5F, 0.5F);
            matrices.mulPose(Axis.YP.rotationDegrees(rotationY));
            matrices.translate(-0.5F, -0.5F, -0.5F);
        }
    }

    /**
     * Z-axis doors are turned 180 degrees about the vertical centre line only while animationTicks
     * is above 0, swapping front and back; at exactly 0 no mirror is applied.
     */
    private void applyNorthSouthOpenMirror(PoseStack matrices, Direction facing, float animationTicks) {
        if (facing.getAxis() != Direction.Axis.Z || animationTicks <= 0.0F) {
            return;
        }
        matrices.translate(0.5F, 0.5F, 0.5F);
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F));
        matrices.translate(-0.5F, -0.5F, -0.5F);
    }

    // Each segment first slides up to the top slot, then flips back by 90 degrees, then moves up with the panels below it.
    private void applySegmentAnimationTransform(PoseStack matrices, float animationTicks, int indexFromTop, int columnHeight) {
        // With T = TICKS_PER_PANEL, segment i slides over [0, iT], flips over [iT, (i+1)T] and
        // rises over the rest, up to (height)T. For a 3-high door, the top segment (i=0) flips
        // over 0 to T and rises 2 blocks over T to 3T. The middle segment slides over 0 to T,
        // flips over T to 2T and rises 1 block over 2T to 3T. The bottom segment slides over 0 to
        // 2T and flips over 2T to 3T.
        float slideDuration = indexFromTop * GarageDoorLogic.TICKS_PER_PANEL;
        // The top segment has no slide, so it is treated as already done instead of dividing by
        // zero.
        float slideProgress = slideDuration <= 0.0F ? 1.0F : clamp(animationTicks / slideDuration);
        float flipProgress = clamp((animationTicks - slideDuration) / GarageDoorLogic.TICKS_PER_PANEL);
        int panelsBelow = columnHeight - indexFromTop - 1;
        float riseDuration = panelsBelow * GarageDoorLogic.TICKS_PER_PANEL;
        float riseProgress = 0.0F;
        // The bottom segment has no panels below it and a rise duration of 0, so it skips the
        // division and never rises.
        if (panelsBelow > 0) {
            riseProgress = clamp((animationTicks - slideDuration - GarageDoorLogic.TICKS_PER_PANEL) / riseDuration);
        }

        matrices.translate(0.5F, 0.5F, 0.5F);
        if (indexFromTop > 0) {
            // The panel starts indexFromTop blocks below the top slot and reaches that slot at
            // slideProgress 1.
            matrices.translate(0.0F, -indexFromTop + indexFromTop * slideProgress, 0.0F);
        }

        // The panel is lifted by flipProgress blocks and then tipped up to 90 degrees about an X
        // axis at its lower edge and mid-thickness. The last shift moves it down and toward -Z by
        // up to HALF_THICKNESS (0.09375) as the flip completes.
        if (flipProgress > 0.0F) {
            matrices.translate(0.0F, flipProgress, 0.0F);
            matrices.translate(-0.5F, -0.5F, 0.0F);
            matrices.mulPose(Axis.XP.rotationDegrees(-90.0F * flipProgress));
            matrices.translate(0.5F, 0.5F, 0.0F);
            matrices.translate(0.0F, -HALF_THICKNESS * flipProgress, -HALF_THICKNESS * flipProgress);
        }

        if (panelsBelow > 0 && riseProgress > 0.0F) {
            // The rise distance equals the number of panels below, so the top of a 3-high door
            // ends 2 blocks higher.
            matrices.translate(0.0F, panelsBelow * riseProgress, 0.0F);
        }

        // This undoes the centring translation, so the vertex coordinates stay in 0-to-1 block
        // space.
        matrices.translate(-0.5F, -0.5F, -0.5F);
    }

    private float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Builds a six-faced box for one segment. The fixed shade multipliers are 0.8 for front and
     * back, 0.6 for the X sides, 1.0 for the top and 0.5 for the bottom. A null consumer silently
     * drops its quads in renderFace, which is how each pass picks its own faces.
     */
    private void renderSegment(PoseStack.Pose matrices, VertexConsumer consumer, VertexConsumer windowConsumer, TextureAtlasSprite boxFrontSprite, TextureAtlasSprite boxSprite, int light, int overlay, boolean top) {
        if (top) {
            renderTopSegmentFrontBack(matrices, consumer, windowConsumer, boxFrontSprite, light, overlay);
        } else {
            // The front texture is mirrored in U (x=1 takes U 0), so it reads correctly when
            // viewed from the -Z side; the back face at MAX_Z is not mirrored.
            renderFace(matrices, consumer, boxFrontSprite, 0.8F, light, overlay, 0.0F, 0.0F, -1.0F,
                    vertex(1.0F, 1.0F, MIN_Z, 0.0F, 0.0F),
                    vertex(1.0F, 0.0F, MIN_Z, 0.0F, 16.0F),
                    vertex(0.0F, 0.0F, MIN_Z, 16.0F, 16.0F),
                    vertex(0.0F, 1.0F, MIN_Z, 16.0F, 0.0F));

            renderFace(matrices, consumer, boxFrontSprite, 0.8F, light, overlay, 0.0F, 0.0F, 1.0F,
                    vertex(0.0F, 1.0F, MAX_Z, 0.0F, 0.0F),
                    vertex(0.0F, 0.0F, MAX_Z, 0.0F, 16.0F),
                    vertex(1.0F, 0.0F, MAX_Z, 16.0F, 16.0F),
                    vertex(1.0F, 1.0F, MAX_Z, 16.0F, 0.0F));
        }

        // The X-side faces and the top and bottom faces squeeze the whole 16-pixel sprite across
        // the 3/16 thickness.
        renderFace(matrices, consumer, boxSprite, 0.6F, light, overlay, 1.0F, 0.0F, 0.0F,
                vertex(1.0F, 1.0F, MAX_Z, 0.0F, 0.0F),
                vertex(1.0F, 0.0F, MAX_Z, 0.0F, 16.0F),
                vertex(1.0F, 0.0F, MIN_Z, 16.0F, 16.0F),
                vertex(1.0F, 1.0F, MIN_Z, 16.0F, 0.0F));

        renderFace(matrices, consumer, boxSprite, 0.6F, light, overlay, -1.0F, 0.0F, 0.0F,
                vertex(0.0F, 1.0F, MIN_Z, 0.0F, 0.0F),
                vertex(0.0F, 0.0F, MIN_Z, 0.0F, 16.0F),
                vertex(0.0F, 0.0F, MAX_Z, 16.0F, 16.0F),
                vertex(0.0F, 1.0F, MAX_Z, 16.0F, 0.0F));

        renderFace(matrices, consumer, boxSprite, 1.0F, light, overlay, 0.0F, 1.0F, 0.0F,
                vertex(0.0F, 1.0F, MIN_Z, 0.0F, 0.0F),
                vertex(0.0F, 1.0F, MAX_Z, 0.0F, 16.0F),
                vertex(1.0F, 1.0F, MAX_Z, 16.0F, 16.0F),
                vertex(1.0F, 1.0F, MIN_Z, 16.0F, 0.0F));

        renderFace(matrices, consumer, boxSprite, 0.5F, light, overlay, 0.0F, -1.0F, 0.0F,
                vertex(1.0F, 0.0F, MIN_Z, 0.0F, 0.0F),
                vertex(1.0F, 0.0F, MAX_Z, 0.0F, 16.0F),
                vertex(0.0F, 0.0F, MAX_Z, 16.0F, 16.0F),
                vertex(0.0F, 0.0F, MIN_Z, 16.0F, 0.0F));
    }

    /**
     * Each side of the top segment is built as four frame strips (above, below, left and right of
     * the window) plus the window itself. This leaves the window area free of cutout geometry, so
     * only the translucent quad covers it.
     */
    private void renderTopSegmentFrontBack(PoseStack.Pose matrices, VertexConsumer consumer, VertexConsumer windowConsumer, TextureAtlasSprite sprite, int light, int overlay) {
        renderFrontFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, 1.0F, WINDOW_MAX_Y, 1.0F, 0.0F, 16.0F, 0.0F, WINDOW_MIN_V);
        renderFrontFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, 1.0F, 0.0F, WINDOW_MIN_Y, 0.0F, 16.0F, WINDOW_MAX_V, 16.0F);
        renderFrontFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, WINDOW_MIN_X, WINDOW_MIN_Y, WINDOW_MAX_Y, WINDOW_MAX_U, 16.0F, WINDOW_MIN_V, WINDOW_MAX_V);
        renderFrontFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, WINDOW_MAX_X, 1.0F, WINDOW_MIN_Y, WINDOW_MAX_Y, 0.0F, WINDOW_MIN_U, WINDOW_MIN_V, WINDOW_MAX_V);
        // The window quad goes only to windowConsumer, which is null outside the translucent pass.
        renderFrontFaceRect(matrices, windowConsumer, sprite, 0.8F, light, overlay, WINDOW_MIN_X, WINDOW_MAX_X, WINDOW_MIN_Y, WINDOW_MAX_Y, WINDOW_MIN_U, WINDOW_MAX_U, WINDOW_MIN_V, WINDOW_MAX_V);

        // Back-face strips use unmirrored U, so the left strip takes U 0 to 3, whereas on the
        // front it takes 13 to 16.
        renderBackFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, 1.0F, WINDOW_MAX_Y, 1.0F, 0.0F, 16.0F, 0.0F, WINDOW_MIN_V);
        renderBackFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, 1.0F, 0.0F, WINDOW_MIN_Y, 0.0F, 16.0F, WINDOW_MAX_V, 16.0F);
        renderBackFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, 0.0F, WINDOW_MIN_X, WINDOW_MIN_Y, WINDOW_MAX_Y, 0.0F, WINDOW_MIN_U, WINDOW_MIN_V, WINDOW_MAX_V);
        renderBackFaceRect(matrices, consumer, sprite, 0.8F, light, overlay, WINDOW_MAX_X, 1.0F, WINDOW_MIN_Y, WINDOW_MAX_Y, WINDOW_MAX_U, 16.0F, WINDOW_MIN_V, WINDOW_MAX_V);
        renderBackFaceRect(matrices, windowConsumer, sprite, 0.8F, light, overlay, WINDOW_MIN_X, WINDOW_MAX_X, WINDOW_MIN_Y, WINDOW_MAX_Y, WINDOW_MIN_U, WINDOW_MAX_U, WINDOW_MIN_V, WINDOW_MAX_V);
    }

    /**
     * Here maxX is paired with minU, so callers must pass the U range of the mirrored position;
     * for example, front X 0 to 3/16 needs U 13 to 16.
     */
    private void renderFrontFaceRect(PoseStack.Pose matrices, VertexConsumer consumer, TextureAtlasSprite sprite, float shade, int light, int overlay, float minX, float maxX, float minY, float maxY, float minU, float maxU, float minV, float maxV) {
        renderFace(matrices, consumer, sprite, shade, light, overlay, 0.0F, 0.0F, -1.0F,
                vertex(maxX, maxY, MIN_Z, minU, minV),
                vertex(maxX, minY, MIN_Z, minU, maxV),
                vertex(minX, minY, MIN_Z, maxU, maxV),
                vertex(minX, maxY, MIN_Z, maxU, minV));
    }

    private void renderBackFaceRect(PoseStack.Pose matrices, VertexConsumer consumer, TextureAtlasSprite sprite, float shade, int light, int overlay, float minX, float maxX, float minY, float maxY, float minU, float maxU, float minV, float maxV) {
        renderFace(matrices, consumer, sprite, shade, light, overlay, 0.0F, 0.0F, 1.0F,
                vertex(minX, maxY, MAX_Z, minU, minV),
                vertex(minX, minY, MAX_Z, minU, maxV),
                vertex(maxX, minY, MAX_Z, maxU, maxV),
                vertex(maxX, maxY, MAX_Z, maxU, minV));
    }

    private void renderFace(PoseStack.Pose matrices, VertexConsumer consumer, TextureAtlasSprite sprite, float shade, int light, int overlay, float normalX, float normalY, float normalZ,
                            FaceVertex first, FaceVertex second, FaceVertex third, FaceVertex fourth) {
        // A null consumer means the current pass does not draw this quad.
        if (consumer == null) {
            return;
        }

        // One normal is shared by all four vertices of the flat quad and is transformed by the
        // pose in emitVertex.
        Normal normal = new Normal(normalX, normalY, normalZ);

        emitVertex(matrices, consumer, sprite, shade, light, overlay, normal, first);
        emitVertex(matrices, consumer, sprite, shade, light, overlay, normal, second);
        emitVertex(matrices, consumer, sprite, shade, light, overlay, normal, third);
        emitVertex(matrices, consumer, sprite, shade, light, overlay, normal, fourth);
    }

    private void emitVertex(PoseStack.Pose matrices, VertexConsumer consumer, TextureAtlasSprite sprite, float shade, int light, int overlay, Normal normal, FaceVertex vertex) {
        // U and V are stored in sprite pixels and are divided by 16 into the 0-to-1 range before
        // getU/getV map them into the atlas. The shade is used as a grey colour with alpha 1.
        consumer.addVertex(matrices, vertex.x, vertex.y, vertex.z)
                .setColor(shade, shade, shade, 1.0F)
                .setUv(sprite.getU(vertex.u / 16.0F), sprite.getV(vertex.v / 16.0F))
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(matrices, normal.x, normal.y, normal.z);
    }

    private FaceVertex vertex(float x, float y, float z, float u, float v) {
        return new FaceVertex(x, y, z, u, v);
    }

    /**
     * Position is in block units; u and v are in sprite pixels from 0 to 16.
     */
    private record FaceVertex(float x, float y, float z, float u, float v) {
    }

    private record Normal(float x, float y, float z) {
    }
}
