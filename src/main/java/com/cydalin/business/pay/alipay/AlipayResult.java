package com.cydalin.business.pay.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2; resultStatus "9000" means the payment went through.
 */
public class AlipayResult {

    private final String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        this.resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "AlipayResult [resultStatus=" + resultStatus + "]";
    }
}
