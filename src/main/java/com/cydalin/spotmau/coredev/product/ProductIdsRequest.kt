/*
 * Request body that carries a list of product ids; its reply is parsed as a GetProductsResponse.
 */
package com.cydalin.spotmau.coredev.product

import com.cydalin.common.json.JsonPayload2
import com.cydalin.common.json.JsonRequest

class ProductIdsRequest(var product_ids: MutableList<Int>? = null) : JsonRequest() {
	override fun newResPayload(): JsonPayload2? {
		return GetProductsResponse()
	}
}
