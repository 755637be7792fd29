/*
 * Runs image filters through OpenGL ES 2.0, drawing into an offscreen framebuffer instead of the
 * screen. A caller first calls loadFilter, which builds a shader program and caches its attribute
 * and uniform locations. Then it picks inputs with one of the setTextures overloads, either from
 * bitmaps uploaded into pooled textures or from earlier results looked up by tag. Then render
 * draws a full-screen quad into a pooled texture and stores it under the call tag. Inputs go back
 * to the pool after each render, while results stay in the tag map until they are replaced, moved
 * or cleared, so one filter's output can feed the next.
 */
package net.daum.mf.imagefilter.renderer.gl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.daum.mf.imagefilter.MixFilterManager;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;
import net.daum.mf.imagefilter.filter.shader.BasicShader;
import net.daum.mf.imagefilter.renderer.BaseRenderer;
import net.daum.mf.imagefilter.renderer.gl.util.Rotation;
import net.daum.mf.imagefilter.renderer.gl.util.TextureInfo;
import net.daum.mf.imagefilter.renderer.gl.util.TextureInfoPool;
import net.daum.mf.imagefilter.util.ShaderUtils;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class GLRenderer extends BaseRenderer implements GLSurfaceView.Renderer {
    
    /**
     * Input for the next render: either a pooled texture filled from a bitmap, or an entry of
     * renderedTextureInfosByTextureID, which then still owns it.
     */
    private TextureInfo targetTextureInfo;
    private TextureInfo blendTextureInfo;
    
    /**
     * Size of the current input; render uses it for the viewport and the output texture, and
     * getBitmap reads this many pixels.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Surface size reported by onSurfaceChanged; only adjustImageScaling reads it.
     */
    private int mOutputWidth;
    private int mOutputHeight;
    
    private Rotation mRotation;
    
    /**
     * onSurfaceChanged calls notifyAll on this monitor after it records the size, so another
     * thread can wait on it until the surface is sized.
     */
    public final Object mSurfaceChangedWaiter = new Object();

    /**
     * Attribute handles and sampler uniform locations, filled by prepareProgram for the current
     * program; blendTextureLoc can stay -1 when the shader has no second input.
     */
    private int maPositionHandle;
    private int maTextureHandle;
    private int targetTextureLoc;
    private int blendTextureLoc;
    /**
     * Set only by the two-input setTextures overloads when both inputs resolve, and reset at the
     * end of render.
     */
    private boolean needblending = false;
    
    /**
     * One-element arrays because the GL gen and delete calls take arrays; a value of 0 means no
     * object exists.
     */
    private int[] frameBuffer;
    private int[] renderBuffer;
    
    private int mProgram;
    
    private TextureInfoPool textureInfoPool;
    /**
     * Result textures by call tag; textures in here are owned by the map and are not returned to
     * the pool as inputs.
     */
    private HashMap<String, TextureInfo> renderedTextureInfosByTextureID;
    
    /**
     * Slot 0 holds the lookup-table texture made by loadShader and its sampler location; a texture
     * name of 0 means there is no lookup table.
     */
    private int[] lookupTextureID;
    private int[] lookupTextureLoc;

    /**
     * Stays 0 until onSurfaceCreated queries the GL limit, and until then getTextureInfoFromBitmap
     * rejects every bitmap wider or taller than 0.
     */
    private int _maxTextureSize;

    /**
     * The framebuffer is not created here, because GL objects need a current context;
     * onSurfaceCreated makes it.
     */
    public GLRenderer() {
        super();
        setRotation(Rotation.NORMAL);

        frameBuffer = new int[1];
        frameBuffer[0] = 0;
        renderBuffer = new int[1];
        renderBuffer[0] = 0;
        mProgram = 0;
        
        textureInfoPool = new TextureInfoPool();
        renderedTextureInfosByTextureID = new HashMap<String, TextureInfo>();
        
        lookupTextureID = new int[1];
        lookupTextureLoc = new int[1];
        
        _maxTextureSize = 0;
    }
    
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        //배경색 r,g,b,alpha값을 설정함
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
        //깊이 테스트 비활성화
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        // Four-byte alignment fits RGBA rows exactly, since each pixel takes 4 bytes, so no row
        // padding is assumed for any width.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        
        
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        GLES20.glDisable( GLES20.GL_DITHER );
        
        // The framebuffer is generated only when none exists; clearBuffer resets the name to 0, so
        // the next surface creation makes a new one.
        _maxTextureSize = maxTextureSize[0];



        //프레임버퍼 생성
        if( frameBuffer[0] == 0 )
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only adjustImageScaling reads these; the viewport set here is replaced by the
        // image-sized one in render.
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        
        // Wakes any thread waiting on mSurfaceChangedWaiter.
        synchronized (mSurfaceChangedWaiter) {
            mSurfaceChangedWaiter.notifyAll();
        }
    }

    /**
     * Does nothing per frame; all drawing happens in render.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        
    }

    @Override
    public void drawToTarget() {
        
    }

    /**
     * Hands straight to loadShader; cwidth and cheight reach only the shader's initialize call.
     */
    @Override
    public boolean loadFilter(String module, int cwidth, int cheight, Map<String, String> filterData) {
        return loadShader(module, cwidth, cheight, filterData);
    }
    
    /**
     * Draws the current inputs through mProgram into a fresh pooled texture, stores it under
     * callTag and returns its GL name. Before calling it, a program must be loaded and setTextures
     * must have succeeded.
     */
    @Override
    public int render(String callTag) {
        // Quad corners in clip space as x, y, z, ordered top-right, top-left, bottom-right,
        // bottom-left, so the triangle strip 0-1-2 and 1-2-3 covers the whole viewport.
        float[] rectTex = {
               1.0f, 1.0f, 0.0f,	// 0 右上
              -1.0f, 1.0f, 0.0f,	// 1 左上
               1.0f, -1.0f, 0.0f,	// 2 右下
              -1.0f, -1.0f, 0.0f	// 3 左下
        };
        // Texture coordinates with one pair per vertex in the same order, so corner i of the quad
        // samples corner i of the input in the 0..1 range.
        float[] rectMap = {
                  1.0f, 1.0f, // 0 右上
                0.0f, 1.0f, // 1 左上
                  1.0f, 0.0f, // 2 右下
                0.0f, 0.0f // 3 左下
            };
        
        // The viewport follows the image size, not the surface size, so the output texture gets
        // one pixel for each input pixel.
        GLES20.glViewport( 0, 0, mImageWidth, mImageHeight );
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);

        // The output texture is taken from the pool at the image size and attached as the
        // framebuffer's colour target, so drawing lands in it.
        TextureInfo frameTextureInfo = textureInfoPool.getTextureInfo(mImageWidth, mImageHeight);
        int texture = frameTextureInfo.getName();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);

        // glVertexAttribPointer reads from native memory, so a direct buffer in native byte order
        // is needed; 12 floats take 48 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(rectTex.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer mVertexBuffer  = bb.asFloatBuffer();
        mVertexBuffer.put(rectTex);
        mVertexBuffer.position(0);
        
        // Eight floats for the texture coordinates take 32 bytes.
        ByteBuffer cc = ByteBuffer.allocateDirect(rectMap.length * 4);
        cc.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer  = cc.asFloatBuffer();
        texBuffer.put(rectMap);
        texBuffer.position(0);
            
        
        
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The program and its cached locations come from the last successful loadShader.
        GLES20.glUseProgram(mProgram);

        if( targetTextureInfo == null ) 
            Log.d("asdf", "asdf");
        //원본 텍스처 activatetexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The main input is bound to unit 0 and the texOrigin sampler is pointed at that unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureInfo.getName());
        GLES20.glUniform1i(targetTextureLoc, 0);
        
        //블랜딩용 이미지가 있다면 activateTexture
        if( needblending ) {
            // The second input is bound to unit 1; if the shader has neither texBlend nor texHist,
            // the location is -1 and GL ignores the uniform call.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureInfo.getName());
            GLES20.glUniform1i(blendTextureLoc, 1);
        }
        
        //lookup 테이블 텍스처가 있다면 activateTexture
        if( this.lookupTextureID[ 0 ] != 0 )
        {
            // The lookup table uses unit 2, leaving units 0 and 1 free for the two image inputs.
            GLES20.glActiveTexture( GLES20.GL_TEXTURE2 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.lookupTextureID[ 0 ] );
            GLES20.glUniform1i( this.lookupTextureLoc[ 0 ], 2 );
        }
        
        //vertex에 attrib데이터 부여 및 속성 설정
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
        // Three floats per vertex, giving a stride of 12 bytes.
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        
        //texture에 attrib데이터 부여 및 속성 설정
        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
        // Two floats per vertex, giving a stride of 8 bytes.
        GLES20.glEnableVertexAttribArray(maTextureHandle);

        //삼각형 그리기
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        
        // glFinish blocks until the draw completes, so the returned texture is fully written
        // before the caller uses it.
        GLES20.glFinish();
        GLES20.glFlush();
        
        // A second render with the same tag replaces the earlier result, and the old texture goes
        // back to the pool.
        TextureInfo preTextureInfo = renderedTextureInfosByTextureID.get(callTag);
        if (preTextureInfo != null) {
            textureInfoPool.saveTextureInfo(preTextureInfo);
            renderedTextureInfosByTextureID.remove(callTag);
        }
        
        renderedTextureInfosByTextureID.put(callTag, frameTextureInfo);

        // Inputs go back to the pool only when they are not themselves stored results; both fields
        // become null, so the next render needs a new setTextures call.
        returnInputTextureInfosToPool();
        
        // The lookup texture is deleted after every render, so a later render uses a lookup table
        // only if loadFilter runs again first.
        clearTextures();
        needblending = false;
        return texture;
    }

    /**
     * Releases the program, framebuffer, lookup texture, pool textures and every stored result;
     * the framebuffer is made again only by onSurfaceCreated.
     */
    @Override
    public void clearAll() {
        clearPrograms();
        clearBuffer();
        clearTextures();
        clearTextureInfoPool();
        clearRenderedTextures();
        returnInputTextureInfosToPool();
    }
    
    /**
     * Names are reset to 0 after deletion so that a repeat call, or the check in onSurfaceCreated,
     * sees that nothing exists.
     */
    private void clearBuffer() {
        if( frameBuffer[0] != 0 ) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer[0] = 0;
        }
        if( renderBuffer[0] != 0 ) {
            GLES20.glDeleteRenderbuffers(1, renderBuffer, 0);
            renderBuffer[0] = 0;
        }
    }
    
    private void clearPrograms() {
        if( mProgram > 0 ) {
            GLES20.glDeleteProgram( mProgram );
            mProgram = 0;
        }
    }
    
    /**
     * Frees the GL textures held by the pool; textures already handed out by the pool are not
     * touched here.
     */
    public void clearTextureInfoPool() {
        textureInfoPool.deleteTextures();
    }
    
    /**
     * 새로운 texture를 원본 이미지로 설정한다.
     * @param targetImage 원본 이미지
     */
    @Override
    public boolean setTextures(Bitmap targetImage) {
        // Returns false for a null, recycled or too-large bitmap; needblending is left unchanged,
        // so a single-input call does not clear a blend set earlier.
        boolean bRet = false;
        
        if( targetImage != null ) {
            //image의 사이즈 설정
            this.mImageWidth = targetImage.getWidth();
            this.mImageHeight = targetImage.getHeight();
            
            // Releases a target that was set but never rendered; after a render this field is
            // already null. A target taken from the rendered map stays owned by that map.
            if( this.targetTextureInfo != null && !this.renderedTextureInfosByTextureID.containsValue(this.targetTextureInfo) ) {
                this.targetTextureInfo.deleteTexture();
            }
            this.targetTextureInfo = getTextureInfoFromBitmap(targetImage);
            
            if( this.targetTextureInfo != null ) bRet = true;
        }
        
        return bRet;
    }
    
    /**
     * 이전 필터링 결과를 target image로 설정
     * @param targetTag 이전 필터링 결과의 태그
     */
    @Override
    public boolean setTextures(String targetTag) {
        // Uses a stored result without copying it; since it is still in the map, render leaves it
        // there instead of pooling it.
        boolean result = false;
        
        if ( targetTag != null ) {
            targetTextureInfo = this.renderedTextureInfosByTextureID.get(targetTag);
            
            result = targetTextureInfo != null;
        }
        
        return result;
    }

    /**
     * blend image를 추가한 setTextures
     * @param targetImage
     * @param blendImage
     */
    @Override
    public boolean setTextures(Bitmap targetImage, Bitmap blendImage) {
        // Succeeds only when both bitmaps upload; if only one does, that texture stays in its
        // field and is handled by the next render's cleanup.
        boolean bRet = true;
        
        if( targetImage != null && blendImage != null ) {
            this.mImageWidth = targetImage.getWidth();
            this.mImageHeight = targetImage.getHeight();

            this.targetTextureInfo = getTextureInfoFromBitmap(targetImage);
            this.blendTextureInfo = getTextureInfoFromBitmap(blendImage);
            
            if( this.targetTextureInfo != null && this.blendTextureInfo != null ) {
                needblending = true;
                bRet = true;
            } else {
                bRet = false;
            }
        } else {
            bRet = false;
        }
        
        return bRet;
    }

    /**
     * blend image를 추가한 setTextures
     * @param targetTag
     * @param blendTag
     */
    @Override
    public boolean setTextures(String targetTag, String blendTag) {
        // Neither input comes from a bitmap, so the image size stays at whatever the last bitmap
        // input set.
        boolean bRet = true;
        if(targetTag == null || blendTag == null) {
            bRet = false;
        } else {
            this.targetTextureInfo = this.renderedTextureInfosByTextureID.get(targetTag);
            this.blendTextureInfo = this.renderedTextureInfosByTextureID.get(blendTag);
            
            if( this.targetTextureInfo != null && this.blendTextureInfo != null ) {
                needblending = true;
                bRet = true;
            } else {
                bRet = false;
            }
        } 
        
        return bRet;
    }
    
    @Override
    public boolean setTextures(String targetTag, Bitmap blendImage) {
        // The target's size is not read from the stored result, so mImageWidth and mImageHeight
        // keep their earlier values.
        boolean bRet = true;
        if(targetTag == null || blendImage == null) {
            bRet = false;
        } else {
            this.targetTextureInfo = this.renderedTextureInfosByTextureID.get(targetTag);
            this.blendTextureInfo = getTextureInfoFromBitmap(blendImage);
            
            if( this.targetTextureInfo != null && this.blendTextureInfo != null ) {
                needblending = true;
                bRet = true;
            } else {
                bRet = false;
            }
        } 
        
        return bRet;
    }

    @Override
    public boolean setTextures(Bitmap targetImage, String blendTag) {
        boolean bRet = true;
        if(targetImage == null || blendTag == null) {
            bRet = false;
        } else {
            // The size comes from the target bitmap; the blend result is sampled at whatever size
            // it was rendered.
            this.mImageWidth = targetImage.getWidth();
            this.mImageHeight = targetImage.getHeight();
            this.targetTextureInfo = getTextureInfoFromBitmap(targetImage);
            this.blendTextureInfo = this.renderedTextureInfosByTextureID.get(blendTag);
            
            if( this.targetTextureInfo != null && this.blendTextureInfo != null ) {
                needblending = true;
                bRet = true;
            } else {
                bRet = false;
            }
        } 
        
        return bRet;
    }
    
    /**
     * Builds a program for module: shader.initialize runs before compiling, then the two shaders
     * are compiled, attached and linked, locations are looked up, and an optional lookup table is
     * uploaded. Returns false if the module is unknown or any step fails.
     */
    public boolean loadShader(String module, int width, int height, Map<String, String> filterData) {
        boolean bRet = false;
        BasicShader shader = MixFilterManager.getInstance().getShaderByModule( module );
        
        if( shader != null ) {
            // Any previous program is deleted first, so only one program exists at a time.
            if( mProgram > 0 )
                GLES20.glDeleteProgram(mProgram);
            
            mProgram = GLES20.glCreateProgram();
            if( mProgram > 0 ) {
                int vertexShader = -1;
                int fragShader = -1;
                
                shader.initialize( filterData, mProgram, width, height );
                
                vertexShader = getVertexShader(shader);
                fragShader = getFragShader(shader);
                
                // A negative result means compilation failed or the shader gave no source.
                if (vertexShader < 0 || fragShader < 0) {
                    // The shader that did compile is deleted; compileShader deleted the other.
                    if (vertexShader > 0)
                        GLES20.glDeleteShader(vertexShader);
                    if (fragShader > 0)
                        GLES20.glDeleteShader(fragShader);
                    return bRet;
                }
                
                GLES20.glAttachShader(mProgram, fragShader);
                GLES20.glAttachShader(mProgram, vertexShader);
                
                // If linking fails, both shaders and the program are handed to destroyShaders.
                boolean isLinked = ShaderUtils.linkProgram( mProgram );
                if( !isLinked ) {
                    ShaderUtils.destroyShaders(vertexShader, fragShader, mProgram);
                    return bRet;
                }
                
               
                // Fails when any required name is missing from the linked program; see
                // prepareProgram.
                if (!this.prepareProgram( module )) {
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(fragShader);
                    return bRet;
                }
                
                int[] lookupData = shader.getLookupData();
                if ( lookupData != null ) {
                    //lookup table
                    GLES20.glUseProgram(mProgram);
                    
                    // Each int is one RGBA texel, so the height is the count divided by the width:
                    // 4096 entries at width 64 give a 64 by 64 texture.
                    int dimension = shader.getLookupDataWidth();
                    this.lookupTextureLoc[0] = GLES20.glGetUniformLocation(mProgram, "lookup1");
                    this.lookupTextureID[0] = this.createTexture(dimension, lookupData.length / dimension, GLES20.GL_RGBA, IntBuffer.wrap(lookupData));
                }
                
                // Deleting the shaders after linking is allowed because they stay attached; GL
                // frees them together with the program.
                if (vertexShader > 0)
                    GLES20.glDeleteShader(vertexShader);
                if (fragShader > 0)
                    GLES20.glDeleteShader(fragShader);
                bRet = true;
            } else {
                return bRet;
            }
        } else {
            return bRet;
        }
        
        return bRet;
    }
    
    /**
     * Deletes the result textures outright instead of pooling them, while holding the library
     * instance's monitor.
     */
    public void clearRenderedTextures() {
        synchronized (MobileImageFilterLibrary.getInstance()) {
            for (TextureInfo textureInfo : this.renderedTextureInfosByTextureID.values()) {
                textureInfo.deleteTexture();
            }
            this.renderedTextureInfosByTextureID.clear();
        }
    }
    
    /**
     * Renames a stored result from fromTarget to toTarget without copying the texture, so later
     * calls find it under the new tag only.
     */
    @Override
    public void moveTextureTargetIdToChainId(String fromTarget, String toTarget) {
        TextureInfo textureInfo = this.renderedTextureInfosByTextureID.get(fromTarget);
        
        if (textureInfo != null) {
            this.renderedTextureInfosByTextureID.remove(fromTarget);
            // A result that toTarget already holds is replaced; its texture goes back to the pool.
            this.textureInfoPool.saveTextureInfo(this.renderedTextureInfosByTextureID.put(toTarget, textureInfo));
        }
    }

    /**
     * Returns null for a recycled bitmap or one larger than the GL limit on either side; for
     * example, with a limit of 4096, a 5000 by 100 bitmap is rejected.
     */
    private TextureInfo getTextureInfoFromBitmap(Bitmap image) {
        TextureInfo ret = null;
        
        if (!(image.isRecycled() == true || 
                image.getWidth() > this._maxTextureSize || 
                image.getHeight() > this._maxTextureSize)) {
            ret = this.textureInfoPool.getTextureInfo(image.getWidth(), image.getHeight());
            ret.fillTexture(image);
        }
        return ret;
    }
    
    /**
     * -1 when the shader has no vertex source, which loadShader treats as a failure.
     */
    private int getVertexShader(BasicShader shader) {
        String vShader = shader.getVertexShader();
        
        if (vShader != null) {
            return ShaderUtils.compileShader( this.mProgram , GLES20.GL_VERTEX_SHADER , vShader);
        }
        
        return -1;
    }
    
    private int getFragShader(BasicShader shader) {
        String fShader = shader.getFragmentShader();
        
        if (fShader != null) {
            return ShaderUtils.compileShader(this.mProgram, GLES20.GL_FRAGMENT_SHADER, fShader);
        }
        
        return -1;
    }

    /**
     * Requires the texOrigin sampler and the a_position and a_texCoord attributes; the second
     * sampler is looked up as texBlend, then texHist, and may be missing without failing.
     */
    private boolean prepareProgram(String module) {
        boolean succeed = false;
        
        this.targetTextureLoc = GLES20.glGetUniformLocation(mProgram, "texOrigin");
        if (this.targetTextureLoc != -1) {
            //vertex의 position에 대한 핸들을 받는다.
            this.maPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_position");
            if(this.maPositionHandle != -1) {
                //texture의 position에 대한 핸들을 받는다.
                this.maTextureHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
                if (this.maTextureHandle != -1) {
                    this.blendTextureLoc = GLES20.glGetUniformLocation(mProgram, "texBlend");
                    if(this.blendTextureLoc == -1) {
                        this.blendTextureLoc = GLES20.glGetUniformLocation(mProgram, "texHist");
                    }
                    
                    succeed = true;
                }
            }
        }
        
        return succeed;
    }

        
    /**
     * Makes an RGBA texture with linear filtering and clamped edges and uploads aData, whose
     * layout is given by aFormat with unsigned bytes. It leaves the texture bound on unit 0 and
     * returns its name.
     */
    public int createTexture( int aWidth, int aHeight, int aFormat, Buffer aData ) {
        int[] texName = new int[1];

        GLES20.glGenTextures(1, texName, 0);

        //make our texturename 'current'
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texName[0] );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        
        GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, aWidth, aHeight, 0, aFormat, GLES20.GL_UNSIGNED_BYTE, aData);

        return texName[0];
    }


    
    /**
     * Frees the input slots after a render; a pooled input goes back to the pool, while a stored
     * result is left to the map that owns it.
     */
    private void returnInputTextureInfosToPool() {
        if (this.targetTextureInfo != null) {
            if (!this.renderedTextureInfosByTextureID.containsValue(this.targetTextureInfo)) {
                this.textureInfoPool.saveTextureInfo(this.targetTextureInfo);
            }
            this.targetTextureInfo = null;
        }
        
        if (this.blendTextureInfo != null) {
            if (!this.renderedTextureInfosByTextureID.containsValue(this.blendTextureInfo)) {
                this.textureInfoPool.saveTextureInfo(this.blendTextureInfo);
            }
            this.blendTextureInfo = null;
        }
    }

    /**
     * Returns every stored result to the pool, except one that is currently an input, and then
     * empties the map.
     */
    private void returnRenderedTextureInfosToPool() {
        //원본이나 블랜드 이미지가 아닌 결과물 텍스처만 풀로 반환
        for (TextureInfo textureInfo : this.renderedTextureInfosByTextureID.values()) {
            if (textureInfo != this.targetTextureInfo && textureInfo != this.blendTextureInfo) {
                this.textureInfoPool.saveTextureInfo(textureInfo);
            }
        }
        this.renderedTextureInfosByTextureID.clear();
    }

    /**
     * Resets the name and location to 0, so render skips the lookup unit until loadShader makes a
     * new table.
     */
    private void clearTextures() {
        for (int i = 0; i < this.lookupTextureID.length; ++i) {
            if (this.lookupTextureID[i] > 0) {
                GLES20.glDeleteTextures(1, this.lookupTextureID, i);
                this.lookupTextureID[i] = 0;
                this.lookupTextureLoc[i] = 0;
            }
        }
    }
    
    /**
     * Scales the image size to fit inside the surface while keeping its aspect ratio; for 90 and
     * 270 degrees the surface sides are swapped. For example, a 2000x1000 image on a 1080x1920
     * surface gives min(0.54, 1.92) = 0.54, which makes it 1080x540.
     */
    private void adjustImageScaling() {
        float outputWidth = mOutputWidth;
        float outputHeight = mOutputHeight;
        if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
            outputWidth = mOutputHeight;
            outputHeight = mOutputWidth;
        }

        float ratio1 = outputWidth / mImageWidth;
        float ratio2 = outputHeight / mImageHeight;
        float ratioMin = Math.min(ratio1, ratio2);

        mImageWidth = Math.round(mImageWidth * ratioMin);
        mImageHeight = Math.round(mImageHeight * ratioMin);
    }
    
    /**
     * Changing the rotation also rescales mImageWidth and mImageHeight using the current surface
     * size.
     */
    public void setRotation(final Rotation rotation) {
        mRotation = rotation;
        adjustImageScaling();
    }

    /**
     * 현재 프레임버퍼의 픽셀을 읽어 android Bitmap으로 변환한다.
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        // Reads from whichever framebuffer is bound; after render this is the offscreen one
        // holding the last result. A 100x50 image needs 5000 ints, and GL writes the RGBA bytes in
        // the order that an ARGB_8888 bitmap stores them.
        IntBuffer ib = IntBuffer.allocate(mImageWidth * mImageHeight);
        GLES20.glReadPixels(0, 0, mImageWidth, mImageHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        Bitmap result = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(ib);
        return result;
    }
    
}
