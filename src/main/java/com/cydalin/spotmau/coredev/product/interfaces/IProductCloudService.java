/*
 * Declares the cloud side of product data: a config reset, plus two fetches, one for all
 * categories and one for the products of given ids, each delivering a list through a callback.
 */
package com.cydalin.spotmau.coredev.product.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.product.CategoryInfo;
import com.cydalin.spotmau.coredev.product.ProductInfo;

import java.util.List;

/**
 * Product and category lists fetched from the cloud.
 */
public interface IProductCloudService {

    void resetConfig();

    void reqAllCategory(ResultCallback<List<CategoryInfo>> callback);

    void reqProductInfoByProductIds(List<Integer> productIds, ResultCallback<List<ProductInfo>> callback);
}
