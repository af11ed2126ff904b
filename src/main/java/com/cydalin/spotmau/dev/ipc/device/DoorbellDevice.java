/*
 * A doorbell-category NativeMdbIpc device whose info starts as an empty DoorbellAttributes object,
 * created once in the constructor.
 */
package com.cydalin.spotmau.dev.ipc.device;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.ipc.bean.DoorbellAttributes;

/**
 * 门铃具体实现类
 */
public class DoorbellDevice extends NativeMdbIpc {

    public DoorbellDevice(String devTypeId, int productId) {
        super(devTypeId, productId, CategoryType.Doorbell);
        info = new DoorbellAttributes();
    }

}
