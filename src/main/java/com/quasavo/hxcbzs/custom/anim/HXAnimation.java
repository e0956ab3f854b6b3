/*
 * Static helper that loads an animation resource by id through AnimationUtils; the private
 * constructor blocks instantiation.
 */
package com.quasavo.hxcbzs.custom.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class HXAnimation
{
    private HXAnimation(){}
    
    public static Animation getAnimation(Context context, int animId)
    {
        return AnimationUtils.loadAnimation(context, animId);
    }

}
