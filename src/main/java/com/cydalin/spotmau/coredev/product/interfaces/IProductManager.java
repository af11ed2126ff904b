package com.cydalin.spotmau.coredev.product.interfaces;

import android.app.Application;
import android.content.Context;

import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.ProductInfo;

import java.util.List;

/**
 * Product lookups by product id, and the device factory that builds a DeviceBase for a product's
 * category.
 */
public interface IProductManager {

    void init(Application app);

    void startUpdating(Context ctx);

    ProductInfo getProductInfo(int productId);

    String getProductName(int productId);

    List<Integer> getSupportedProductIds();

    List<String> getAttrs(int productId);

    void bindDeviceCreator(int categoryType, DeviceResolver creator);

    DeviceBase createDevice(String deviceId, int productId, int categoryType);
}
