package com.cydalin.spotmau.coredev.coap.extend;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.exception.InvalidParamException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * coap 相关的公共方法
 */
public class CoapUtils {

    /**
     * 生成 带序号的 payload数据, 心跳和绑定请求不加序号
     *
     * @throws InvalidParamException payload 不是合法 json 时
     */
    public static String buildSerialPayload(String uriPath, String payload, int seriNo) throws InvalidParamException {
        // Heartbeat and bind payloads go out unchanged, even when they are not JSON.
        if (CoapPath.REQ_HEATBEAT.getPath().equals(uriPath)
                || CoapPath.REQ_BIND.getPath().equals(uriPath)) {
            return payload;
        }

        // 组一个 seri_no 的json串
        try {
            JSONObject jo = new JSONObject(payload);

            // For example, payload {"a":1} with seriNo 5 gains seri_no 5, and an existing seri_no
            // is replaced. A payload that is not a JSON object, such as an array, fails parsing
            // and becomes InvalidParamException.
            jo.put("seri_no", seriNo);
            payload = jo.toString();
        } catch (JSONException e) {
            throw new InvalidParamException("make serial payload err{" + payload + "}--" + e);
        }

        return payload;
    }

    /**
     * 从 uri query 中找取错误码
     */
    public static int parseErrCode(List<String> uriQuery) {

        for (String elem : uriQuery) {
            // The first element containing err_code decides the result. Its value is the text
            // after the first '=', so err_code=404 gives 404, while a non-number such as
            // err_code=x gives 1008.
            if (!elem.contains("err_code"))
                continue;

            try {
                String errStr = elem.substring(elem.indexOf('=') + 1);
                return Integer.valueOf(errStr);
            } catch (NumberFormatException e) {
                return 1008;// 错误码内部使用
            }
        }// for

        return 1008;// 错误码内部使用
    }


    /**
     * 构建udp 传输时的协议uri
     *
     * @throws NullPointerException 命令的 uri 为空时
     */
    public static String buildCoapUri(Reply command, String clientId) throws NullPointerException {
        if (TextUtils.isEmpty(command.uri)) throw new NullPointerException("coap param is null!");

        StringBuilder uri = new StringBuilder("coap://10.10.10.10:8090/");
        uri.append(command.uri).append('?');

        // custom uri query
        if (!TextUtils.isEmpty(command.query)) {
            if (command.query.charAt(0) != '&')// if not starting with &
                uri.append('&');
            uri.append(command.query);
        }

        uri.append('&').append("pi=").append(clientId);

        return uri.toString();
    }

    /**
     * 生成coap uri.
     */
    public static String buildCoapUriWithParams(String uri, String clientId, String fromId, String query,
                                                int seriNo) throws NullPointerException {
        if (TextUtils.isEmpty(uri)) throw new NullPointerException("coap param is null!");

        StringBuilder target = new StringBuilder("coap://10.10.10.10:8090/").append(uri).append("?");

        target.append("fi=").append(fromId).append('&').append("ti=").append(clientId);

        if (!TextUtils.isEmpty(query)) {
            if (query.charAt(0) != '&') target.append('&');
            target.append(query);
        }

        if (-1 != seriNo) {
            target.append('&').append("sno=").append(seriNo);
        }

        return target.toString();
    }

    /**
     * 取得设备id, 取第一个含 dev_id、from 或 fi 的参数值
     */
    public static String extractDevId(List<String> uriQuery) {

        for (String elem : uriQuery) {
            if (elem.contains("dev_id")
                    || elem.contains("from")
                    || elem.contains("fi")) {
                // Without an '=', indexOf gives -1, so the whole element is returned.
                return elem.substring(elem.indexOf('=') + 1);
            }
        }

        return null;
    }

    /**
     * 转换成消息包, 表示接收到的 消息
     */
    public static CoapMessage toRequestPacket(CoapRequest req) {
        // Copies the MID, device id, token, payload, path, query string and confirmable flag; the
        // device id may be null.
        CoapMessage reqPkt = new CoapMessage(req.getMessageId(), req.getDeviceId());

        reqPkt.setToken(req.getToken());

        reqPkt.payload = req.getPayload();
        reqPkt.uri = req.getCoapClient().path;
        reqPkt.uriQuery = req.getRequest().getOptions().getUriQueryString();

        reqPkt.isCON = req.getRequest().isConfirmable();

        return reqPkt;
    }

    /**
     * 生成命令
     *
     * @param res 从网络上收到的 回复包
     */
    public static Reply toCommand(CoapResponse2 res) {
        // The error code may still be the Integer.MIN_VALUE unset marker if none was set on the
        // response.
        Reply command = new Reply(res.getErrorCode(), res.getMessageId());
        command.isResponse = true;
        command.errorCode = res.getErrorCode();

        command.payload = res.getPayload();
        command.uri = res.getCoapClient().path;
        command.query = res.getCoapClient().queryString();
        command.deviceId = res.getCoapClient().requestId;

        return command;
    }


}// class
