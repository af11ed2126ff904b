package com.cydalin.ehouse.ui.settings.adapter;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows user and family avatars cut to a circle.
 */
public class AvatarDisplayer extends CircleBitmapDisplayer {
}
