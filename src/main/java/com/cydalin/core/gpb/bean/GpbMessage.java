/*
 * Holds one message, made of a type name, an opaque body and header fields, and converts it to and
 * from two byte layouts. The plain layout is a 22-byte header (head, total length, checksum, name
 * length, session id, protocol version, four reserved bytes) followed by the name bytes and then
 * the body. The encrypted layout keeps head and total length in the clear and encrypts the other
 * 17 header bytes, the name and the body with MessageCipher. Both directions take the key from
 * IGpbClient.getInstance(). toCipherMessage and toCipherBytes handle the plain layout, and
 * toEncryptMessage and toEncryptBytes handle the encrypted one.
 */
package com.cydalin.core.gpb.bean;

import com.cydalin.common.util.Logger;
import com.cydalin.core.gpb.IGpbClient;
import com.cydalin.core.gpb.util.ByteConverter;
import com.cydalin.core.gpb.util.MessageCipher;

import java.io.UnsupportedEncodingException;

public class GpbMessage
{
  private int checkSum = 0;
  private byte[] gpbData;
  private int gpbDataLength = 0;
  private String gpbTypeName;
  private int gpbTypeNameLength = 0;
  /**
   * Default head written by both serializers; the parsers overwrite it with the first received
   * byte.
   */
  private int head = 170;
  private int protocol_ver = 1;
  /**
   * Both serializers copy exactly four bytes from this array, so a shorter array makes them throw.
   */
  private byte[] reserve_buff = new byte[4];
  private long sessionId = 0L;
  /**
   * Only the parsers and serializers assign it; in the encrypted layout it also counts the 5 clear
   * bytes.
   */
  private int totalLength = 0;

  /**
   * Used only by the parsers, which fill the fields from the input, so no session id is allocated
   * here.
   */
  private GpbMessage() {
  }

  public GpbMessage(String gpbTypeName) {
    this.gpbTypeName = gpbTypeName;
    this.sessionId = createSessionId();
    if (gpbTypeName == null)
      setGpbTypeNameLength(0);
    else
      setGpbTypeNameLength(getGpbTypeNameByte().length);
  }

  private void setGpbDataLength(int gpbDataLength)
  {
    this.gpbDataLength = gpbDataLength;
  }

  private void setGpbTypeNameLength(int gpbTypeNameLength)
  {
    this.gpbTypeNameLength = gpbTypeNameLength;
  }

  private void setTotalLength(int totalLength)
  {
    this.totalLength = totalLength;
  }

  public static GpbMessage toCipherMessage(byte[] data)
    throws UnsupportedEncodingException
  {
    // 22 is the fixed header size, so a shorter array cannot hold even an empty name and body.
    if ((data == null) || (data.length < 22)) {
      throw new IllegalArgumentException("数据异常");
    }
    GpbMessage gpbMessage = new GpbMessage();

    gpbMessage.head = data[0];

    byte[] buff = new byte[4];
    System.arraycopy(data, 1, buff, 0, 4);
    gpbMessage.setTotalLength(ByteConverter.bytesToInt(buff));

    buff = new byte[2];
    System.arraycopy(data, 5, buff, 0, 2);
    gpbMessage.setCheckSum(ByteConverter.bytesToInt(buff));

    buff = new byte[2];
    System.arraycopy(data, 7, buff, 0, 2);
    gpbMessage.setGpbTypeNameLength(ByteConverter.bytesToInt(buff));

    int totalLength = gpbMessage.getTotalLength();
    int typeNameLength = gpbMessage.getGpbTypeNameLength();
    // Check the declared lengths before copying: the total must fit in the array and leave room
    // for the name after the header, which also keeps getGPBBodyLength non-negative. Example:
    // total 36 and name length 4 give a 10-byte body at offset 26, and any bytes past offset 36
    // are ignored.
    if ((totalLength < 22) || (totalLength > data.length) || (typeNameLength < 0) || (typeNameLength > totalLength - 22)) {
      throw new IllegalArgumentException("数据异常");
    }
    buff = new byte[8];

    System.arraycopy(data, 9, buff, 0, 8);
    gpbMessage.sessionId = ByteConverter.bytesToLong(buff);

    buff = new byte[1];
    System.arraycopy(data, 17, buff, 0, 1);
    gpbMessage.setProtocol_ver(ByteConverter.bytesToInt(buff));

    buff = new byte[4];
    System.arraycopy(data, 18, buff, 0, 4);
    gpbMessage.setReserve_buff(buff);

    byte[] gpbTypeNameBuff = new byte[gpbMessage.getGpbTypeNameLength()];
    System.arraycopy(data, 22, gpbTypeNameBuff, 0, gpbMessage.getGpbTypeNameLength());
    gpbMessage.setGpbTypeName(new String(gpbTypeNameBuff, "UTF-8"));

    byte[] gpbDataBuff = new byte[gpbMessage.getGPBBodyLength()];
    System.arraycopy(data, gpbMessage.getGpbTypeNameLength() + 22, gpbDataBuff, 0, gpbMessage.getGPBBodyLength());
    gpbMessage.setGpbData(gpbDataBuff);
    Logger.d("gpb", "获取到消息名称:" + gpbMessage.getGpbTypeName());
    return gpbMessage;
  }

  public static GpbMessage toEncryptMessage(byte[] data) {
    GpbMessage gpbMessage = null;
    // Every failure, including a null or short array or an exception from decryption, returns null
    // instead of throwing.
    try {
      GpbMessage tempGpbMessage = new GpbMessage();
      gpbMessage = tempGpbMessage;
      tempGpbMessage.head = data[0];

      byte[] buff = new byte[4];
      System.arraycopy(data, 1, buff, 0, 4);
      gpbMessage.setTotalLength(ByteConverter.bytesToInt(buff));

      // Only the first total-length bytes are used; the 5 clear bytes are skipped and the rest
      // goes to MessageCipher.
      if ((data.length < 5) || (gpbMessage.getTotalLength() < 5) || (gpbMessage.getTotalLength() > data.length)) {
        return null;
      }

      byte[] msgBuff = new byte[gpbMessage.getTotalLength() - 5];
      System.arraycopy(data, 5, msgBuff, 0, gpbMessage.getTotalLength() - 5);

      byte[] bytes = MessageCipher.decrypt(msgBuff, IGpbClient.getInstance().getKey());
      // 17 is the encrypted header size, the plain 22 minus head and total length, so a shorter
      // plaintext is rejected.
      if ((bytes == null) || (bytes.length < 17)) {
        return null;
      }

      buff = new byte[2];
      System.arraycopy(bytes, 0, buff, 0, 2);
      gpbMessage.setCheckSum(ByteConverter.bytesToInt(buff));

      buff = new byte[2];
      System.arraycopy(bytes, 2, buff, 0, 2);
      gpbMessage.setGpbTypeNameLength(ByteConverter.bytesToInt(buff));
      // The name must fit after the 17-byte header, and whatever follows it, possibly nothing,
      // becomes the body. Example: 40 decrypted bytes with name length 5 give a 5-byte name at
      // offset 17 and an 18-byte body at offset 22.
      if ((gpbMessage.getGpbTypeNameLength() < 0) || (gpbMessage.getGpbTypeNameLength() > bytes.length - 17)) {
        return null;
      }

      buff = new byte[8];
      System.arraycopy(bytes, 4, buff, 0, 8);
      gpbMessage.sessionId = ByteConverter.bytesToLong(buff);

      buff = new byte[1];
      System.arraycopy(bytes, 12, buff, 0, 1);
      gpbMessage.setProtocol_ver(ByteConverter.bytesToInt(buff));

      buff = new byte[4];
      System.arraycopy(bytes, 13, buff, 0, 4);
      gpbMessage.setReserve_buff(buff);

      byte[] gpbTypeNameBuff = new byte[gpbMessage.getGpbTypeNameLength()];
      System.arraycopy(bytes, 17, gpbTypeNameBuff, 0, gpbMessage.getGpbTypeNameLength());
      gpbMessage.setGpbTypeName(new String(gpbTypeNameBuff, "UTF-8"));

      byte[] gpbDataBuff = new byte[bytes.length - (17 + gpbMessage.getGpbTypeNameLength())];
      System.arraycopy(bytes, 17 + gpbMessage.getGpbTypeNameLength(), gpbDataBuff, 0, bytes.length - (17 + gpbMessage.getGpbTypeNameLength()));
      gpbMessage.setGpbData(gpbDataBuff);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      gpbMessage = null;
    }
    return gpbMessage;
  }

  public long createSessionId()
  {
    // Each call advances the counter by 2, so successive calls return base+n, base+n+2 and so on.
    return ByteConverter.sessionBase + ByteConverter.sessionCounter.getAndAdd(2L);
  }

  public int getCheckSum()
  {
    return this.checkSum;
  }

  public int getGPBBodyLength()
  {
    // Body size implied by the plain header, e.g. total 36 with name length 4 gives 10; it depends
    // on a total already set by toCipherMessage or toCipherBytes.
    return getTotalLength() - 22 - getGpbTypeNameLength();
  }

  public byte[] getGpbData()
  {
    return this.gpbData;
  }

  public int getGpbDataLength()
  {
    return this.gpbDataLength;
  }

  public String getGpbTypeName()
  {
    return this.gpbTypeName;
  }

  public byte[] getGpbTypeNameByte()
  {
    return this.gpbTypeName.getBytes();
  }

  public int getGpbTypeNameLength()
  {
    return this.gpbTypeNameLength;
  }

  public int getHead()
  {
    return this.head;
  }

  public int getProtocol_ver()
  {
    return this.protocol_ver;
  }

  public byte[] getReserve_buff()
  {
    return this.reserve_buff;
  }

  public long getSessionId()
  {
    return this.sessionId;
  }

  public int getTotalLength()
  {
    return this.totalLength;
  }

  public void setCheckSum(int checkSum)
  {
    this.checkSum = checkSum;
  }

  public void setGpbData(byte[] gpbData)
  {
    this.gpbData = gpbData;
    if (gpbData == null)
      setGpbDataLength(0);
    else
      setGpbDataLength(gpbData.length);
  }

  public void setGpbTypeName(String gpbTypeName)
  {
    this.gpbTypeName = gpbTypeName;
    if (gpbTypeName == null)
      setGpbTypeNameLength(0);
    else
      setGpbTypeNameLength(getGpbTypeNameByte().length);
  }

  public void setHead(int head)
  {
    this.head = head;
  }

  public void setProtocol_ver(int protocol_ver) {
    this.protocol_ver = protocol_ver;
  }

  public void setReserve_buff(byte[] reserve_buff) {
    this.reserve_buff = reserve_buff;
  }

  public void setSessionId(long sessionId) {
    this.sessionId = sessionId;
  }

  public byte[] toCipherBytes()
    throws Exception
  {
    // The stored lengths must match the arrays, which holds whenever the name and data were set
    // through their setters.
    if ((getGpbTypeNameByte() == null) || (getGpbData() == null) || (getGpbTypeNameByte().length != getGpbTypeNameLength()) || (getGpbData().length != getGpbDataLength())) {
      throw new Exception("数据异常");
    }

    // Recomputed on each call: 22 header bytes plus name and body, e.g. 22 + 4 + 10 = 36.
    setTotalLength(22 + getGpbTypeNameLength() + getGpbDataLength());

    byte[] bytes = new byte[getTotalLength()];
    // Header fields go through ByteConverter at offsets 0, 1, 5, 7, 9, 17 and 18, the same offsets
    // toCipherMessage reads.
    System.arraycopy(ByteConverter.intToBytes(this.head, 1), 0, bytes, 0, 1);
    System.arraycopy(ByteConverter.intToBytes(getTotalLength(), 4), 0, bytes, 1, 4);
    System.arraycopy(ByteConverter.intToBytes(getCheckSum(), 2), 0, bytes, 5, 2);
    System.arraycopy(ByteConverter.intToBytes(getGpbTypeNameLength(), 2), 0, bytes, 7, 2);
    System.arraycopy(ByteConverter.longToBytes(getSessionId(), 8), 0, bytes, 9, 8);
    System.arraycopy(ByteConverter.intToBytes(getProtocol_ver(), 1), 0, bytes, 17, 1);
    System.arraycopy(getReserve_buff(), 0, bytes, 18, 4);
    System.arraycopy(getGpbTypeNameByte(), 0, bytes, 22, getGpbTypeNameLength());
    System.arraycopy(getGpbData(), 0, bytes, 22 + getGpbTypeNameLength(), getGpbDataLength());
    return bytes;
  }

  public byte[] toEncryptBytes()
    throws Exception
  {
    if ((getGpbTypeNameByte() == null) || (getGpbData() == null) || (getGpbTypeNameByte().length != getGpbTypeNameLength()) || (getGpbData().length != getGpbDataLength())) {
      throw new Exception("数据异常");
    }
    // Same fields as the plain layout without head and total length, so this header is 17 bytes.
    byte[] bytes = new byte[17 + getGpbTypeNameLength() + getGpbDataLength()];

    System.arraycopy(ByteConverter.intToBytes(getCheckSum(), 2), 0, bytes, 0, 2);
    System.arraycopy(ByteConverter.intToBytes(getGpbTypeNameLength(), 2), 0, bytes, 2, 2);
    System.arraycopy(ByteConverter.longToBytes(getSessionId(), 8), 0, bytes, 4, 8);
    System.arraycopy(ByteConverter.intToBytes(getProtocol_ver(), 1), 0, bytes, 12, 1);
    System.arraycopy(getReserve_buff(), 0, bytes, 13, 4);
    System.arraycopy(getGpbTypeNameByte(), 0, bytes, 17, getGpbTypeNameLength());
    System.arraycopy(getGpbData(), 0, bytes, 17 + getGpbTypeNameLength(), getGpbDataLength());

    byte[] data = MessageCipher.encrypt(bytes, IGpbClient.getInstance().getKey());
    // The total counts the 5 clear bytes plus however long the ciphertext is; toEncryptMessage
    // relies on this when it strips those 5 bytes before decrypting.
    setTotalLength(5 + data.length);
    byte[] totalBytes = new byte[getTotalLength()];

    System.arraycopy(ByteConverter.intToBytes(this.head, 1), 0, totalBytes, 0, 1);

    System.arraycopy(ByteConverter.intToBytes(getTotalLength(), 4), 0, totalBytes, 1, 4);

    System.arraycopy(data, 0, totalBytes, 5, data.length);

    return totalBytes;
  }
}
