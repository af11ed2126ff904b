package com.cydalin.ui.view.anim.provider;

import android.animation.Animator;
import android.view.View;

// 提供动画,多动画请在这封装
public interface AnimatorProvider {
    //获取动画集合
    public Animator[] createAnimators(View view);
}
