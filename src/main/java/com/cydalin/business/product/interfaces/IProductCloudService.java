package com.cydalin.business.product.interfaces;

/**
 * Cloud Service for product
 */

public interface IProductCloudService {
}
