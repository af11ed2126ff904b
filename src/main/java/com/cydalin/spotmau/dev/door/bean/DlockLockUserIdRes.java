/*
 * Reply payload whose result wraps a single lock_user_id alongside status and msg; toString prints
 * only result.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

public class DlockLockUserIdRes extends JsonPayload2{
	public LockUserIdInfo result;
	public int status;
	public String msg;

	@Override
	public String toString() {
		return "DLocklockUserIdResPayload{" + "result=" + result + '}';
	}

	public static class LockUserIdInfo {
		public int lock_user_id;

		@Override
		public String toString() {
			return "LockUserId{" + "lock_user_id=" + lock_user_id + '}';
		}
	}
}
