/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (Java side), called members only: onCreate makes
 * a Cocos2dxResizeLayout holding the engine's GLSurfaceView the content view. There is no renderer: the
 * surface view stays blank.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {
    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        Cocos2dxResizeLayout frameLayout = new Cocos2dxResizeLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        mGLSurfaceView = new GLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
