/*
 * Serves ProductInfo objects from an in-memory cache keyed by ProductType.id and filled on demand
 * through ProductConfig, and lists supported ids from ProductConfig's fixed array.
 */
package com.cydalin.business.product.impl;

import android.util.SparseArray;

import com.cydalin.business.product.ProductConfig;
import com.cydalin.business.product.bean.ProductInfo;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.product.interfaces.IProductManager;

import java.util.ArrayList;
import java.util.List;

public class ProductManager implements IProductManager {
    public ProductManager() {
        ProductConfig.setDefauts(this);
    }
    /**
     * 10 is only the initial capacity; SparseArray grows past it.
     */
    SparseArray<ProductInfo> productInfos = new SparseArray<ProductInfo>(10);

    @Override
    public ProductInfo getProductInfo(ProductType productId) {

        if (productId == null) {
            return null;
        }
        // On a miss the info is built and stored, so later calls for the same id return that same
        // object.
        if (productInfos.get(productId.id) == null) {

            ProductInfo info = ProductConfig.getProdctInfo(productId);
            if (info != null) {
                productInfos.put(productId.id, info);
            }
            return info;

        } else {

            return productInfos.get(productId.id);
        }
    }


    @Override
    public List<ProductInfo> getProductInfoByCateId(int cateId) {
        return null;
    }

    @Override
    public List<Integer> getSupportedProductIds() {
        List<Integer> pids = new ArrayList<>();
        // Adds one id per array entry, keeping the array order.
        for (int i=0; i<ProductConfig.sSupportProductType.length; i++) {
            pids.add(ProductConfig.sSupportProductType[i].id);
        }
        return pids;
    }
}
