package com.cydalin.business.product.interfaces;

import com.cydalin.business.product.bean.ProductInfo;
import com.cydalin.business.product.bean.ProductType;

import java.util.List;

/**
 * IProductManager
 * Commands which accessing product info in memory
 * NO Callbacks!
 */

public interface IProductManager {
    /**
     * Returns null for a null type; otherwise the info for that type, held in memory.
     */
    ProductInfo getProductInfo(ProductType productId);

    List<ProductInfo> getProductInfoByCateId(int cateId);

    /**
     *
     * @return List<ProductType.id>
     */
    List<Integer> getSupportedProductIds();

}
