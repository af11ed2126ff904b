/*
 * Order request body sent by PayManager.createOrder, naming the order number and the payment way.
 */
package com.cydalin.business.pay.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.util.UserSettings;

public class PayOrderReq extends JsonRequest {
    /**
     * The token is read once, when the request is constructed.
     */
    public String user_token = UserSettings.getUserToken();
    public String account = "yw";
    public String order_no;
    public String pay_way;

    public PayOrderReq(String orderNo, String payWay) {
        this.order_no = orderNo;
        this.pay_way = payWay;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new PayOrderResp();
    }
}
