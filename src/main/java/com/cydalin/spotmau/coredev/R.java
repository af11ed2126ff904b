package com.cydalin.spotmau.coredev;

/**
 * 库模块中定义的资源ID
 * 
 */
public final class R {

	private R() {
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 2131755214;

		public static final int lock_add_ble_connect_close = 2131756956;
	}
}
