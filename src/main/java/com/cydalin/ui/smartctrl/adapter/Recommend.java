package com.cydalin.ui.smartctrl.adapter;

import com.cydalin.spotmau.R;

/**
 * The scenes the server recommends, by their recommend id (the key of the scene map the scene
 * controller loads), with the picture their card shows.
 */
public enum Recommend {
    /** 有人开锁时摄像机拍照 */
    Capture(1, R.drawable.scene_recommend_capture),
    /** 开锁后猫眼进入省电模式 */
    MDB_MODE_SAVING(2, R.drawable.scene_recommend_saving);

    public final int id;
    public final int imageId;

    Recommend(int id, int imageId) {
        this.id = id;
        this.imageId = imageId;
    }

    /**
     * An id that is no recommendation gives Capture, so a card always has a picture.
     */
    public static Recommend getRecommend(int id) {
        for (Recommend recommend : values()) {
            if (recommend.id == id) {
                return recommend;
            }
        }
        return Capture;
    }
}
