/*
 * Mirrors OpenGL ES 2.0 binding state in fields so that repeated program, texture-unit, texture
 * and framebuffer binds skip the GL call, and lazily builds shared GPU resources: an offscreen
 * color-plus-depth target and a unit-square vertex buffer. Binds must go through these methods for
 * the cached ids to match the context; binding directly through GLES20 leaves the cache stale.
 * resetState forgets binding ids and shared resources, while clearState resets the state blocks
 * and per-frame holders, so the two are independent. Both pixel readers share one growable direct
 * scratch buffer.
 */
package com.eldatec.aars.maps;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GlStateCache {
    public int program;
    public int activeTextureUnit;
    /**
     * One slot per texture unit, indexed by activeTextureUnit minus GL_TEXTURE0, so only units 0
     * to 31 can be tracked.
     */
    public int[] boundTextures;
    public int boundFramebuffer;
    public int boundArrayBuffer;
    public int boundElementBuffer;
    public Vec3 clearColor = new Vec3();
    public PipelineState vertexState = new PipelineState();
    public StateBlock blendState = new StateBlock();
    public StateBlock depthState = new StateBlock();
    public StateBlock cullState = new StateBlock();
    public StateBlock colorMaskState = new StateBlock();
    public StateBlock stencilState = new StateBlock();
    public StateStack framebuffer;
    public StateStack textures;
    public SamplerState sampler;
    public PipelineState pipelineState;
    public IndexData indexBuffer;
    public boolean dirty;
    /**
     * Direct, native-order buffer as glReadPixels needs; it only grows, through
     * ensureScratchBuffer, and both pixel readers share it.
     */
    public ByteBuffer scratchBuffer;
    public RenderTarget renderTargets;
    public BufferObject quadBuffer;
    public ArrayList<Object> commandQueue;
    /**
     * Four-byte staging array reused for one RGBA pixel at a time.
     */
    public byte[] pixelBytes;

    public GlStateCache() {
        this.activeTextureUnit = GLES20.GL_TEXTURE0;
        this.boundTextures = new int[32];
        this.scratchBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        this.commandQueue = new ArrayList<>();
        this.pixelBytes = new byte[4];
    }

    public ColorValue readPixel(int x, int y, ColorValue color) {
        if (color == null) {
            color = new ColorValue();
        }
        // clear() puts the position back to 0 so the read fills the buffer from its start; the
        // Buffer cast binds the call to Buffer.clear so it links on runtimes where ByteBuffer does
        // not override it.
        ByteBuffer buffer = (ByteBuffer) ((Buffer) ensureScratchBuffer(4)).clear();
        GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.get(pixelBytes, 0, 4);
        // Masking with 0xff turns the signed byte into 0..255 before scaling, so byte -1 becomes
        // 255 and maps to 1.0, and 128 maps to about 0.502.
        color.red = (pixelBytes[0] & 0xff) / 255f;
        color.green = (pixelBytes[1] & 0xff) / 255f;
        color.blue = (pixelBytes[2] & 0xff) / 255f;
        color.alpha = (pixelBytes[3] & 0xff) / 255f;
        return color;
    }

    public Set<ColorValue> readPixels(int x, int y, int width, int height) {
        // Each pixel takes 4 bytes as GL_RGBA unsigned bytes, so a 3x2 region needs 24 bytes of
        // scratch space.
        int count = width * height;
        ByteBuffer buffer = (ByteBuffer) ((Buffer) ensureScratchBuffer(count * 4)).clear();
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Set<ColorValue> colors = new HashSet<>();
        ColorValue value = new ColorValue();
        // Pixels are consumed in buffer order, four bytes at a time; the result keeps one entry
        // per distinct color, so position and count are lost.
        for (int i = 0; i < count; i++) {
            buffer.get(pixelBytes, 0, 4);
            value.red = (pixelBytes[0] & 0xff) / 255f;
            value.green = (pixelBytes[1] & 0xff) / 255f;
            value.blue = (pixelBytes[2] & 0xff) / 255f;
            value.alpha = (pixelBytes[3] & 0xff) / 255f;
            // the same instance is reused while it only duplicates a color already in the set
            if (colors.add(value)) {
                value = new ColorValue();
            }
        }
        return colors;
    }

    /**
     * Forgets every cached binding without issuing GL calls, so the next bind of any id reaches
     * GL; dropping renderTargets and quadBuffer makes their getters build new ones.
     */
    public void resetState() {
        this.boundFramebuffer = 0;
        this.program = 0;
        this.activeTextureUnit = GLES20.GL_TEXTURE0;
        this.boundArrayBuffer = 0;
        this.boundElementBuffer = 0;
        this.renderTargets = null;
        this.quadBuffer = null;
        Arrays.fill(this.boundTextures, 0);
    }

    public void activeTexture(int texture) {
        // Skips glActiveTexture when the unit is already current; bindTexture reads this field to
        // pick its slot.
        if (activeTextureUnit != texture) {
            activeTextureUnit = texture;
            GLES20.glActiveTexture(texture);
        }
    }

    /**
     * Records the id for getBoundBuffer but, unlike the other binders, issues glBindBuffer on
     * every call; targets other than array and element buffers reach GL without being recorded.
     */
    public void bindBuffer(int target, int buffer) {
        if (target == GLES20.GL_ARRAY_BUFFER) {
            if (boundArrayBuffer != buffer) {
                boundArrayBuffer = buffer;
            }
        } else if (target == GLES20.GL_ELEMENT_ARRAY_BUFFER) {
            if (boundElementBuffer != buffer) {
                boundElementBuffer = buffer;
            }
        }
        GLES20.glBindBuffer(target, buffer);
    }

    public int getFramebufferId() {
        return boundFramebuffer;
    }

    public void bindFramebuffer(int framebuffer) {
        if (boundFramebuffer != framebuffer) {
            boundFramebuffer = framebuffer;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        }
    }

    public int getProgramId() {
        return program;
    }

    public void bindTexture(int texture) {
        // Example: with GL_TEXTURE3 active, slot 3 is compared and updated; only the GL_TEXTURE_2D
        // target is tracked.
        int i = activeTextureUnit - GLES20.GL_TEXTURE0;
        if (boundTextures[i] != texture) {
            boundTextures[i] = texture;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
    }

    public int getActiveTextureBinding() {
        int unit = activeTextureUnit - GLES20.GL_TEXTURE0;
        return boundTextures[unit];
    }

    public int getBoundBuffer(int target) {
        if (target == GLES20.GL_ARRAY_BUFFER) {
            return boundArrayBuffer;
        }
        if (target == GLES20.GL_ELEMENT_ARRAY_BUFFER) {
            return boundElementBuffer;
        }
        // Any other target reports 0, the same value as no buffer bound.
        return 0;
    }

    public int getTextureCount() {
        return textures != null ? textures.size() : 0;
    }

    public TextureBinding getTextureAt(int index) {
        return textures != null ? (TextureBinding) textures.get(index) : null;
    }

    public RenderState getRenderState() {
        return framebuffer != null ? framebuffer.currentState() : null;
    }

    public ByteBuffer ensureScratchBuffer(int minSize) {
        // Never shrinks; a smaller request returns the existing buffer, whose position and limit
        // the caller must reset.
        if (scratchBuffer.capacity() < minSize) {
            scratchBuffer = ByteBuffer.allocateDirect(minSize).order(ByteOrder.nativeOrder());
        }
        return scratchBuffer;
    }

    public RenderState getDefaultState() {
        return framebuffer != null ? framebuffer.defaultState() : null;
    }

    public void useProgram(int programId) {
        if (program != programId) {
            program = programId;
            GLES20.glUseProgram(programId);
        }
    }

    /**
     * Leaves the binding caches, render target and quad buffer untouched; those are reset only by
     * resetState.
     */
    public void clearState() {
        clearColor.set(0.0, 0.0, 0.0);
        vertexState.reset();
        blendState.reset();
        depthState.reset();
        cullState.reset();
        stencilState.reset();
        colorMaskState.reset();
        framebuffer = null;
        textures = null;
        sampler = null;
        pipelineState = null;
        indexBuffer = null;
        dirty = false;
        // Only position and limit are reset; the capacity is kept for later reads.
        scratchBuffer.clear();
        commandQueue.clear();
    }

    public void releaseRenderState() {
        StateStack StateGroup = framebuffer;
        if (StateGroup != null) {
            StateGroup.release();
        }
    }

    public RenderTarget getRenderTarget() {
        // Built once and reused until resetState: a 1024x1024 RGBA color texture and a depth
        // texture of the same size with nearest filtering, both attached with this cache passed
        // in.
        if (renderTargets != null) {
            return renderTargets;
        }
        RenderTarget AttachmentPoint = new RenderTarget();
        Texture2D colorAttachment = new Texture2D(1024, 1024, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        Texture2D depthAttachment = new Texture2D(1024, 1024, GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_SHORT);
        depthAttachment.setTexParameter(GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        depthAttachment.setTexParameter(GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        AttachmentPoint.attachTexture(this, colorAttachment, GLES20.GL_COLOR_ATTACHMENT0);
        AttachmentPoint.attachTexture(this, depthAttachment, GLES20.GL_DEPTH_ATTACHMENT);
        renderTargets = AttachmentPoint;
        return AttachmentPoint;
    }

    public ArrayList<Object> getCommandQueue() {
        return commandQueue;
    }

    public BufferObject getQuadBuffer() {
        if (quadBuffer != null) {
            return quadBuffer;
        }
        // 32 bytes hold 8 floats, the x,y pairs of the four corners of the unit square; rewind
        // moves the position back to 0 so the buffer is read from the first vertex.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float[] vertices = new float[]{
                0.f, 1.f,
                0.f, 0.f,
                1.f, 1.f,
                1.f, 0.f
        };
        floatBuffer.put(vertices).rewind();
        quadBuffer = new BufferObject(GLES20.GL_ARRAY_BUFFER, 32, floatBuffer);
        return quadBuffer;
    }
}
