/*
 * Reply payload listing DlockUserInfo records with status and msg; DlockBindUserReq creates it for
 * its replies.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

import java.util.ArrayList;

public class DlockUserInfoResPayload extends JsonPayload2 {

	public int status;
	public String msg;
	public ArrayList<DlockUserInfo> result;

  @Override
  public String toString() {
    return "DlockUserInfoResPayload{" +
        "status=" + status +
        ", msg='" + msg + '\'' +
        ", result=" + result +
        '}';
  }
}
