/*
 * Wraps a product list in a JsonResponse, whose inherited status and msg fields toString prints
 * next to the result.
 */
package com.cydalin.spotmau.coredev.product;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public final class GetProductsResponse extends JsonResponse {

    /**
     * Stays null until set, and toString then prints result=null.
     */
    private List<ProductInfo> result;

    public final List<ProductInfo> getResult() {
        return this.result;
    }

    public final void setResult(List<ProductInfo> value) {
        this.result = value;
    }

    public String toString() {
        return "GetProductsRes [status=" + this.status + ", msg=" + this.msg + ", result=" + this.result + "]";
    }
}
