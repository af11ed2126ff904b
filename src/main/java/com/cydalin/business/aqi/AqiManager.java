/*
 * Lazily creates one AqiCloudImpl on the first getInstance call and returns that same IAqiCloud
 * afterwards.
 */
package com.cydalin.business.aqi;

import com.cydalin.business.aqi.impl.AqiCloudImpl;
import com.cydalin.business.aqi.interfaces.IAqiCloud;

public class AqiManager {


    private static IAqiCloud mAqiCloud;

    public static IAqiCloud getInstance(){

        if(mAqiCloud == null){

            mAqiCloud = new AqiCloudImpl();
        }
        return mAqiCloud;
    }
}
