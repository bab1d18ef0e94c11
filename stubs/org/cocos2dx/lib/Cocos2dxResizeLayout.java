/*
 * Stand-in for the cocos2d-x engine's Cocos2dxResizeLayout: the FrameLayout that holds the engine's view.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class Cocos2dxResizeLayout extends FrameLayout {
    public Cocos2dxResizeLayout(Context context) {
        super(context);
    }
}
