/*
 * Reads a device reply. dev_id, err_code and err_desc come from the response's URI query options,
 * each taking the text after the first '='. The payload is decrypted with the given key only when
 * err_code is 200.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.common.log.Logger;

import org.eclipse.californium.core.CoapResponse;

public class ExResponse {

	private String devId;
	private int errCode;
	private String errMsg;
	private int mid;

	private byte[] result;

	public ExResponse(CoapResponse res, String secretKey) {
		for (String query : res.getOptions().getUriQuery()) {
			if (query.contains("dev_id")) {
				devId = query.substring(query.indexOf("=") + 1);
				continue;
			}

			if (query.contains("err_code")) {
				// A non-numeric err_code makes the constructor throw NumberFormatException. A
				// missing err_code leaves errCode at 0, so result stays null.
				errCode = Integer.parseInt(query.substring(query.indexOf("=") + 1));
				continue;
			}

			if (query.contains("err_desc")) {
				errMsg = query.substring(query.indexOf("=") + 1);
			}
		}
		mid = res.advanced().getMID();

		if (errCode == 200) {
			byte[] payload = res.getPayload();

			if (payload != null && payload.length > 0) {
				Logger.info("CoapPx", "start dencry22p--"+res.getOptions()+"-" + payload.length);
				result = Security.decryptPayloadBytes(payload, secretKey);
				if (result != null) {
					Logger.info("CoapPx", "dencry22p-" + result.length);
				}
			}
		}

	}

	public String getDevId() {
		return devId;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public int getMID() {
		return mid;
	}

	public byte[] getResult() {
		return result;
	}
}
