/*
 * Declares two Retrofit POST endpoints: listProducts sends a ProductIdsRequest as the body and
 * listCategories sends none. Each returns a Call that the caller must execute or enqueue.
 */
package com.cydalin.spotmau.coredev.productapi;

import com.cydalin.spotmau.coredev.product.CategoryInfo;
import com.cydalin.spotmau.coredev.product.ProductIdsRequest;
import com.cydalin.spotmau.coredev.product.ProductInfo;

import app.net.http.model.ApiResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProductApi {

    @POST(value = "/product/get_products/")
    retrofit2.Call<ApiResponse<List<ProductInfo>>>
    listProducts(@Body ProductIdsRequest productIds);

    @POST(value = "/product/get_all_category/")
    retrofit2.Call<ApiResponse<List<CategoryInfo>>> listCategories();

}
