/*
 * Builds and parses one framed packet: a 0xAA head byte, a 4-byte big-endian total length, then
 * checksum, name length, session id, version and 4 reserved bytes, followed by the message name
 * and the GPB body. The plain form keeps all 22 header bytes in the clear; the encrypted form
 * sends only head and length in the clear and XXTEA-encrypts the other 17 header bytes plus name
 * and body with the token from GpbLibManager. Senders construct with a name, call setGpbData, then
 * toCipherBytes or toEncryptBytes; receivers call the matching static parser. Ids come from a
 * counter reached through BinaryUtils.
 */
package com.cydalin.spotmau.communication.gpb.bean;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.util2.BinaryUtils;
import com.cydalin.spotmau.communication.gpb.util2.XxteaCipher;

/**
 * App xui as 交互数据protocal结构
 * ------------------------------------------------------
 * 校验字段     |         content     |     说明
 * ------------------------------------------------------
 * 起始标志头     |         0xAA         |         表示一个包的开始
 * ------------------------------------------------------
 * 总包长度     |         4byte     |
 * ------------------------------------------------------
 * 校验码     |         2byte         |
 * ------------------------------------------------------
 * 命令长度     |         2byte         |
 * ------------------------------------------------------
 * sessionId     |         8byte         |
 * ------------------------------------------------------
 * 协议版本号     |         1byte 取值0x01         |
 * ------------------------------------------------------
 * 预留空间     |         4byte     |
 * ------------------------------------------------------
 * 命令         |         XX byte     |
 * ------------------------------------------------------
 * gpb消息体         |         XX byte     |
 * ------------------------------------------------------
 */
public class GpbMessage {
    public static final String TAG = "gpb$GpbMessage";

    // 起始标志头
    private int head = 0xAA;

    // 总包长度
    private int totalLength;

    // 校验码
    private int checkSum;

    // 命令长度
    private int gpbTypeNameLength;

    // sessionId
    private long sessionId;

    //id
    private long id;
    // 协议版本号
    private int protocol_ver = 0x01;

    // 预留空间
    private byte[] reserve_buff = new byte[4];

    // gpb消息体名称
    private String gpbTypeName;

    // gpb消息体长度
    private int gpbDataLength;

    // gpb消息体数据
    private byte[] gpbData;

    /**
     * Takes id first and sessionId second from the same counter, so with no other caller in
     * between sessionId is id + 2. The name length is the byte count from getBytes(), not the
     * character count: "Login" gives 5, a two-character Chinese name gives 6 under UTF-8.
     */
    public GpbMessage(String gpbTypeName) {
        this.id = createMessageId();
        this.gpbTypeName = gpbTypeName;
        this.sessionId = createSessionId();
        if (gpbTypeName == null || gpbTypeName.isEmpty()) {
            this.setGpbTypeNameLength(0);
        } else {
            this.setGpbTypeNameLength(this.getGpbTypeNameByte().length);
        }
    }
    /**
     * Both parsers use this; it still draws a fresh id and sessionId, so each parse advances the
     * counter by 4, and the parsed sessionId then replaces the generated one while id keeps the
     * fresh value.
     */
    public GpbMessage() {
        this(null);
    }

    /**
     * Private so gpbDataLength changes only through setGpbData and stays equal to gpbData.length,
     * which both serializers check.
     */
    private void setGpbDataLength(int gpbDataLength) {
        this.gpbDataLength = gpbDataLength;
    }

    private void setGpbTypeNameLength(int gpbTypeNameLength) {
        this.gpbTypeNameLength = gpbTypeNameLength;
    }

    /**
     * Set by the parsers from the frame and recomputed by both serializers; nothing outside the
     * class can set it.
     */
    private void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * Adds the counter's current value to BinaryUtils.randomSeed and steps the counter by 2;
     * createMessageId uses the same formula and counter, so calls to either draw from one
     * sequence.
     */
    public long createSessionId() {
        return BinaryUtils.randomSeed + BinaryUtils.counter.getAndAdd(2);
    }

    public long createMessageId() {
        return BinaryUtils.randomSeed + BinaryUtils.counter.getAndAdd(2);
    }

    //解析未加密的GPB协议数据
    public static GpbMessage toCipherMessage(byte[] data) throws Exception {
        // 22 is the plain header size (1 head + 4 length + 2 checksum + 2 name length + 8 session
        // + 1 version + 4 reserved), so a shorter buffer cannot hold a header.
        if (data == null || data.length < 22) {
            throw new Exception("\u6570\u636e\u5f02\u5e38");
        }
        GpbMessage message = new GpbMessage();
        // data[0] widens as a signed byte, so a 0xAA head is stored as -86; the head value is not
        // checked here.
        message.setHead(data[0]);
        byte[] tmp = new byte[4];
        System.arraycopy(data, 1, tmp, 0, tmp.length);
        message.setTotalLength(BinaryUtils.bytesToIntBE(tmp));

        byte[] tmp2 = new byte[2];
        System.arraycopy(data, 5, tmp2, 0, tmp2.length);
        message.setCheckSum(BinaryUtils.bytesToIntBE(tmp2));
        byte[] tmp3 = new byte[2];
        System.arraycopy(data, 7, tmp3, 0, tmp3.length);
        message.setGpbTypeNameLength(BinaryUtils.bytesToIntBE(tmp3));
        byte[] tmp4 = new byte[8];
        System.arraycopy(data, 9, tmp4, 0, tmp4.length);
        message.setSessionId(BinaryUtils.bytesToLong(tmp4));
        byte[] tmp5 = new byte[1];
        System.arraycopy(data, 17, tmp5, 0, tmp5.length);
        message.setProtocol_ver(BinaryUtils.bytesToIntBE(tmp5));
        byte[] tmp6 = new byte[4];
        System.arraycopy(data, 18, tmp6, 0, tmp6.length);
        message.setReserve_buff(tmp6);

        // Rejects a frame longer than the buffer or a total too small for header plus name; bytes
        // past totalLength are ignored. Example: total 37 with name length 5 gives a 10-byte body
        // read from offset 27.
        if (message.getGpbTypeNameLength() < 0
                || message.getTotalLength() > data.length
                || message.getGPBBodyLength() < 0) {
            throw new Exception("\u6570\u636e\u5f02\u5e38");
        }

        // A zero name length leaves gpbTypeName null, as the no-argument constructor set it.
        if (message.getGpbTypeNameLength() != 0) {
            byte[] tmp7 = new byte[message.getGpbTypeNameLength()];
            System.arraycopy(data, 22, tmp7, 0, message.getGpbTypeNameLength());
            message.setGpbTypeName(new String(tmp7, "UTF-8"));
        }
        byte[] tmp8 = new byte[message.getGPBBodyLength()];
        System.arraycopy(data, 22 + message.getGpbTypeNameLength(), tmp8, 0, message.getGPBBodyLength());
        message.setGpbData(tmp8);

        SpLogger.logDebug(TAG, "\u83b7\u53d6\u5230\u6d88\u606f\u540d\u79f0:" + message.getGpbTypeName());
        return message;
    }

    /**
     * Any exception inside, from a short buffer to a failed decryption, is caught and logged, and
     * null is returned instead of throwing, so callers must test the result for null.
     */
    public static GpbMessage toEncryptMessage(byte[] data) throws Exception {
        try {
            if (data == null || data.length < 5) {
                throw new Exception("\u6570\u636e\u5f02\u5e38");
            }
            GpbMessage message = new GpbMessage();
            message.setHead(data[0]);
            byte[] tmp = new byte[4];
            System.arraycopy(data, 1, tmp, 0, tmp.length);
            message.setTotalLength(BinaryUtils.bytesToIntBE(tmp));
            // totalLength must cover the 5 clear bytes and fit in the buffer; only bytes 5 up to
            // totalLength are decrypted, and anything after is ignored.
            if (message.getTotalLength() < 5 || message.getTotalLength() > data.length) {
                throw new Exception("\u6570\u636e\u5f02\u5e38");
            }
            //替换原data
            byte[] tmpData = new byte[message.getTotalLength() - 5];
            System.arraycopy(data, 5, tmpData, 0, message.getTotalLength() - 5);

            // Decrypts with the token GpbLibManager holds at call time, so it must be the token
            // the sender encrypted with.
            data = XxteaCipher.decrypt(tmpData, GpbLibManager.getInstance().getToken());
            // 17 is the plain header size without head and length, so the offsets below are the
            // plain ones minus 5: checksum at 0, name length at 2, session at 4, version at 12,
            // reserved at 13.
            if (data == null || data.length < 17) {
                throw new Exception("\u6570\u636e\u5f02\u5e38");
            }

            byte[] tmp2 = new byte[2];
            System.arraycopy(data, 0, tmp2, 0, tmp2.length);
            message.setCheckSum(BinaryUtils.bytesToIntBE(tmp2));
            byte[] tmp3 = new byte[2];
            System.arraycopy(data, 2, tmp3, 0, tmp3.length);
            message.setGpbTypeNameLength(BinaryUtils.bytesToIntBE(tmp3));
            byte[] tmp4 = new byte[8];
            System.arraycopy(data, 4, tmp4, 0, tmp4.length);
            message.setSessionId(BinaryUtils.bytesToLong(tmp4));
            byte[] tmp5 = new byte[1];
            System.arraycopy(data, 12, tmp5, 0, tmp5.length);
            message.setProtocol_ver(BinaryUtils.bytesToIntBE(tmp5));
            byte[] tmp6 = new byte[4];
            System.arraycopy(data, 13, tmp6, 0, tmp6.length);
            message.setReserve_buff(tmp6);

            if (message.getGpbTypeNameLength() < 0 || message.getGpbTypeNameLength() > data.length - 17) {
                throw new Exception("\u6570\u636e\u5f02\u5e38");
            }

            // Unlike the plain parser, a zero name length still sets gpbTypeName, to the empty
            // string.
            byte[] tmp7 = new byte[message.getGpbTypeNameLength()];
            System.arraycopy(data, 17, tmp7, 0, message.getGpbTypeNameLength());
            message.setGpbTypeName(new String(tmp7, "UTF-8"));

            // Body length comes from the decrypted array, not from totalLength, so every byte
            // decrypt returns after the name becomes body. Example: 40 plaintext bytes with a
            // 5-byte name leave an 18-byte body.
            byte[] tmp8 = new byte[data.length - (17 + message.getGpbTypeNameLength())];
            System.arraycopy(data, message.getGpbTypeNameLength() + 17, tmp8, 0, data.length - (17 + message.getGpbTypeNameLength()));
            message.setGpbData(tmp8);

            return message;

        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }

        return null;
    }

    public int getCheckSum() {
        return checkSum;
    }

    /**
     * Valid for the plain form only: totalLength minus the 22-byte header minus the name bytes.
     * After toEncryptMessage, totalLength is the encrypted frame size, so use getGpbDataLength
     * there.
     */
    public int getGPBBodyLength() {
        return this.getTotalLength() - 22 - this.getGpbTypeNameLength();
    }

    public byte[] getGpbData() {
        return gpbData;
    }

    public int getGpbDataLength() {
        return gpbDataLength;
    }

    public String getGpbTypeName() {
        return gpbTypeName;
    }

    /**
     * Encodes with the platform default charset on each call, while the parsers decode with UTF-8;
     * a null gpbTypeName throws NullPointerException here.
     */
    public byte[] getGpbTypeNameByte() {
        return gpbTypeName.getBytes();
    }

    public int getGpbTypeNameLength() {
        return gpbTypeNameLength;
    }

    public int getHead() {
        return head;
    }

    public long getId() {
        return id;
    }

    public int getProtocol_ver() {
        return protocol_ver;
    }

    public byte[] getReserve_buff() {
        return reserve_buff;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

    /**
     * Keeps gpbDataLength equal to the array length, or 0 for null; both serializers rely on that
     * match.
     */
    public void setGpbData(byte[] gpbData) {
        this.gpbData = gpbData;
        if (gpbData == null) {
            this.setGpbDataLength(0);
        } else {
            this.setGpbDataLength(gpbData.length);
        }
    }

    /**
     * An empty string also yields length 0, since getBytes returns an empty array.
     */
    public void setGpbTypeName(String gpbTypeName) {
        this.gpbTypeName = gpbTypeName;
        if (gpbTypeName == null) {
            this.setGpbTypeNameLength(0);
        } else {
            this.setGpbTypeNameLength(this.getGpbTypeNameByte().length);
        }
    }

    public void setHead(int head) {
        this.head = head;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProtocol_ver(int protocol_ver) {
        this.protocol_ver = protocol_ver;
    }

    /**
     * Both serializers copy exactly 4 bytes from this array, so an array shorter than 4 makes them
     * throw.
     */
    public void setReserve_buff(byte[] reserve_buff) {
        this.reserve_buff = reserve_buff;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Recomputes totalLength as 22 + name bytes + body bytes; a "Login" name and a 10-byte body
     * give a 37-byte frame with the body at offset 27. The checksum is written as stored; nothing
     * here computes it.
     */
    public byte[] toCipherBytes() throws Exception {
        // Because setGpbData is the only writer of gpbDataLength, this throws in practice only
        // when no body has been set.
        if (this.getGpbData() == null || this.getGpbData().length != this.getGpbDataLength()) {
            throw new Exception("\u6570\u636e\u5f02\u5e38");
        }
        this.setTotalLength(22 + this.getGpbTypeNameLength() + this.getGpbDataLength());
        byte[] data = new byte[this.getTotalLength()];
        byte[] tmp = BinaryUtils.intToBytesBE(this.head, 1);
        System.arraycopy(tmp, 0, data, 0, tmp.length);
        byte[] tmp2 = BinaryUtils.intToBytesBE(this.getTotalLength(), 4);
        System.arraycopy(tmp2, 0, data, 1, tmp2.length);
        byte[] tmp3 = BinaryUtils.intToBytesBE(this.getCheckSum(), 2);
        System.arraycopy(tmp3, 0, data, 5, tmp3.length);
        byte[] tmp4 = BinaryUtils.intToBytesBE(this.getGpbTypeNameLength(), 2);
        System.arraycopy(tmp4, 0, data, 7, tmp4.length);
        byte[] tmp5 = BinaryUtils.longToBytesBE(this.getSessionId(), 8);
        System.arraycopy(tmp5, 0, data, 9, tmp5.length);
        byte[] tmp6 = BinaryUtils.intToBytesBE(this.getProtocol_ver(), 1);
        System.arraycopy(tmp6, 0, data, 17, tmp6.length);
        System.arraycopy(this.getReserve_buff(), 0, data, 18, 4);
        // Skipping the copy on zero length lets the plain form go out with no name.
        if (this.getGpbTypeNameLength() != 0) {
            System.arraycopy(this.getGpbTypeNameByte(), 0, data, 22, this.getGpbTypeNameLength());
        }
        System.arraycopy(this.getGpbData(), 0, data, 22 + this.getGpbTypeNameLength(), this.getGpbDataLength());
        return data;
    }

    /**
     * Builds the 17-byte inner header plus name and body, encrypts that with the GpbLibManager
     * token, then prefixes the clear head byte and a total length; toEncryptMessage reverses these
     * steps with the same token.
     */
    public byte[] toEncryptBytes() throws Exception {

        // Unlike the plain form, a name is required: a null name ends in NullPointerException from
        // getGpbTypeNameByte, and a stored name length that no longer matches the name bytes is
        // rejected.
        if (this.getGpbTypeNameByte() == null || this.getGpbData() == null || this.getGpbTypeNameByte().length != this.getGpbTypeNameLength() || this.getGpbData().length != this.getGpbDataLength()) {
            throw new Exception("\u6570\u636e\u5f02\u5e38");
        }
        byte[] tmpData = new byte[17 + this.getGpbTypeNameLength() + this.getGpbDataLength()];
        byte[] tmp3 = BinaryUtils.intToBytesBE(this.getCheckSum(), 2);
        System.arraycopy(tmp3, 0, tmpData, 0, tmp3.length);
        byte[] tmp4 = BinaryUtils.intToBytesBE(this.getGpbTypeNameLength(), 2);
        System.arraycopy(tmp4, 0, tmpData, 2, tmp4.length);
        byte[] tmp5 = BinaryUtils.longToBytesBE(this.getSessionId(), 8);
        System.arraycopy(tmp5, 0, tmpData, 4, tmp5.length);
        byte[] tmp6 = BinaryUtils.intToBytesBE(this.getProtocol_ver(), 1);
        System.arraycopy(tmp6, 0, tmpData, 12, tmp6.length);
        System.arraycopy(this.getReserve_buff(), 0, tmpData, 13, 4);
        System.arraycopy(this.getGpbTypeNameByte(), 0, tmpData, 17, this.getGpbTypeNameLength());
        System.arraycopy(this.getGpbData(), 0, tmpData, 17 + this.getGpbTypeNameLength(), this.getGpbDataLength());

        tmpData = XxteaCipher.encrypt(tmpData, GpbLibManager.getInstance().getToken());

        // totalLength is 5 plus the size of the array XxteaCipher.encrypt returns, not 5 plus the
        // plaintext size.
        this.setTotalLength(5 + tmpData.length);
        byte[] data = new byte[this.getTotalLength()];
        byte[] tmp = BinaryUtils.intToBytesBE(this.head, 1);
        System.arraycopy(tmp, 0, data, 0, tmp.length);
        byte[] tmp2 = BinaryUtils.intToBytesBE(this.getTotalLength(), 4);
        System.arraycopy(tmp2, 0, data, 1, tmp2.length);

        System.arraycopy(tmpData, 0, data, 5, tmpData.length);
        return data;
    }
}
