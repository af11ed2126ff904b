package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.dev.ipc.IPCFileType;

import java.text.SimpleDateFormat;

/**
 * Request for one page of recorded files. The reply is parsed into the payload that newResPayload
 * returns.
 */
public class GetSpotmauRecordsReq extends JsonRequest2 implements RecordsRequestMarker {

	public static final int DEFAULT_PAGE_COUNT = 10;

	/**
	 * Paging direction relative to datetime. code is the value stored in direct.
	 */
	public static enum DirectType {
		// 旧
		older(0x01),
		// 新
		newer(0x02);

		public final int code;

		DirectType(int code) {
			this.code = code;
		}
	}
	
	/**
	 * Stays null for the no-arg constructor and whenever ts == -1 is passed.
	 */
	private String datetime = null;

	/**
	 * Only the deprecated constructors set this; the current ones page with direct and datetime
	 * instead.
	 */
	@Deprecated
    private Integer page = null;

	/**
	 * 文件类型
	 */
	private int[] types;

	/**
	 * 数据的时间方向，取值为 {@link DirectType#code}
	 */
	private int direct;
	
	private int count;

    /**
     * One payload object is created per request and returned by every newResPayload call, so
     * repeated calls share it.
     */
    public JsonPayload2 configResPayload = new GetSpotmauRecordsRes();
	
	/**
	 * DateFormat.format(Object) takes the long as epoch millis and uses the default time zone.
	 * Milliseconds are dropped, giving a 14-digit seconds string. A new formatter per call avoids
	 * sharing SimpleDateFormat, which is not thread-safe.
	 */
	private String formatDateTime(long ts){
		return new SimpleDateFormat("yyyyMMddHHmmss").format(ts);
	}

	/**
	 * No field is checked, so every request passes.
	 */
	@Override
	public int valid() {
		return 0;
	}

    public int getCount() {
		return count;
	}

    public String getDatetime() {
		return datetime;
	}

    public int getDirect() {
		return direct;
	}

    /**
     * Returns the stored array itself; a caller that changes it also changes the request.
     */
    public int[] getType() {
		return types;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return configResPayload;
	}

    public void setCount(int count) {
		this.count = count;
	}

    public void setDatetime(long ts) {
		this.datetime = formatDateTime(ts);
	}

    public void setDirect(int direct) {
		this.direct = direct;
	}

    public void setType(int[] types) {
		this.types = types;
	}

	@Override
	public String toString() {
        return toJson();
	}

	/**
	 * Stored without a format check, unlike setDatetime(long), which always produces
	 * yyyyMMddHHmmss.
	 */
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	/**
     * @deprecated use {@link #GetSpotmauRecordsReq(long, int[], DirectType, int)} instead.
	 */
	@Deprecated
    public GetSpotmauRecordsReq(long ts, int[] types, int page, int count) {
        // Deprecated constructors never set direct, so it stays 0, which matches neither
        // DirectType code.
        this.datetime = formatDateTime(ts);
		this.types = types;
		this.page = page;
		this.count = count;
	}

	/**
     * @deprecated use {@link #GetSpotmauRecordsReq(long, DirectType, int)} instead.
	 */
	@Deprecated
    public GetSpotmauRecordsReq(long ts, int page, int count) {
        this.datetime = formatDateTime(ts);
        this.types = IPCFileType.getFileTypes();
		this.page = page;
		this.count = count;
	}

	/**
     * @deprecated use {@link #GetSpotmauRecordsReq(long, DirectType)} instead.
	 */
	@Deprecated
    public GetSpotmauRecordsReq(long ts, int page) {
        this.datetime = formatDateTime(ts);
        this.types = IPCFileType.getFileTypes();
		this.page = page;
		this.count = DEFAULT_PAGE_COUNT;
	}

	/**
     * @deprecated use {@link #GetSpotmauRecordsReq(long, IPCFileType, DirectType)} instead.
	 */
	@Deprecated
    public GetSpotmauRecordsReq(long ts, IPCFileType type, int page) {
        this(ts, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
	}

	/**
     * @deprecated use {@link #GetSpotmauRecordsReq(long, IPCFileType, DirectType)} instead.
	 */
	@Deprecated
    public GetSpotmauRecordsReq(IPCFileType type, int page) {
        // The timestamp is now plus 3600 * 1000 ms, i.e. one hour ahead of the current time.
        this(System.currentTimeMillis() + 3600 * 1000, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
	}

	/**
	 *
	 * @param ts time in millis, -1 to leave the datetime unset
	 * @param types {@link IPCFileType#code}
	 * @param directType the direct type, {@link DirectType}
	 * @param count a default count {@link GetSpotmauRecordsReq#DEFAULT_PAGE_COUNT} is recommended
	 */
	public GetSpotmauRecordsReq(long ts, int[] types, DirectType directType, int count) {
        // -1 is the only value meaning "no datetime"; 0 and every other value are formatted.
        if (ts != -1) {
            this.datetime = formatDateTime(ts);
        }
		this.types = types;
		// directType is dereferenced, so null throws here.
		this.direct = directType.code;
		this.count = count;
	}

	/**
	 *
	 * @param ts time in millis, -1 to leave the datetime unset
	 * @param directType the direct type, {@link DirectType}
	 * @param count a default count {@link GetSpotmauRecordsReq#DEFAULT_PAGE_COUNT} is recommended
	 */
	public GetSpotmauRecordsReq(long ts, DirectType directType, int count) {
        if (ts != -1) {
            this.datetime = formatDateTime(ts);
        }
        this.types = IPCFileType.getFileTypes();
		this.direct = directType.code;
		this.count = count;
	}

	/**
	 *
	 * @param ts time in millis, -1 to leave the datetime unset
	 * @param type {@link IPCFileType#code}
	 * @param directType the direct type, {@link DirectType}
	 */
	public GetSpotmauRecordsReq(long ts, IPCFileType type, DirectType directType) {
        this(ts, new int[]{type.code}, directType, DEFAULT_PAGE_COUNT);
	}
	
	/**
	 * Defaults: no datetime, all file types, older direction, DEFAULT_PAGE_COUNT items.
	 */
	public GetSpotmauRecordsReq() {
		this.datetime = null;
        this.types = IPCFileType.getFileTypes();
		this.direct = DirectType.older.code;
		this.count = DEFAULT_PAGE_COUNT;
	}

	public GetSpotmauRecordsReq(long ts, DirectType directType) {
        if (ts != -1) {
            this.datetime = formatDateTime(ts);
        }
        this.types = IPCFileType.getFileTypes();
		this.direct = directType.code;
		this.count = DEFAULT_PAGE_COUNT;
	}

}
