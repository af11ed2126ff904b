/*
 * Assembles an analytics report: buildEventList wraps incoming EventItem and EventRecord arrays
 * into one ReportItem list, and buildReport turns that list into a ReportData with head, extra and
 * base-info sections plus the unexpired events. Every section reads the same AppConfig2 taken from
 * the ConfigCenter singleton. buildReport first settles the anonymous and device identifiers,
 * regenerating them when none were recorded or the last update is over twelve hours old, and
 * stamps that anonymous id on the report and on each event record.
 */
package analytics.report.build;

import android.content.Context;
import android.text.TextUtils;

import analytics.config.AppConfig2;
import analytics.log.AnalyticsLog;
import analytics.report.model.EventItem;
import analytics.report.model.EventRecord;
import analytics.report.model.ExtraData;
import analytics.report.model.HeadData;
import analytics.report.model.ReportBaseInfo;
import analytics.report.model.ReportData;
import analytics.transport.Transport;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ReportBuilder {

    /**
     * Writes a Transport result back into the HeadData it was built with: the result code becomes
     * the timestamp as a decimal string, and the value g.a returns for the body becomes the
     * signature.
     */
    private static class HeadDataCallback implements Transport.Callback {
        private HeadData config;

        public HeadDataCallback(HeadData config) {
            this.config = config;
        }

        @Override
        public void onResult(long resultCode, byte[] resultBody) {
            config.setTimestamp(String.valueOf(resultCode));
            String signature = com.huawei.hianalytics.util.g.a(resultBody);
            config.setSignature(signature);
        }
    }

    /**
     * 构造基本信息
     */
    private static ReportBaseInfo buildBaseInfo(AppConfig2 appConfig2, Context context) {
        ReportBaseInfo baseInfo = new ReportBaseInfo();
        fillBaseInfo(baseInfo, appConfig2, context);
        return baseInfo;
    }

    /**
     * 事件合并
     */
    static ReportData buildReport(List<ReportItem> list, Context context) {
        AppConfig2 config = ConfigCenter.getInstance().getConfig();

        String usedAnonymousId;
        String actualDeviceId;
        long lastTimeWhenSendEvent = config.getLastUpdateTime();
        // A zero last-update time means nothing was recorded yet, so a new anonymous id is
        // generated, a device id is derived from it, and both are passed to e.a with the current
        // time and config.
        if(0 == lastTimeWhenSendEvent) {
            long oldTime = System.currentTimeMillis();
            usedAnonymousId = com.huawei.hianalytics.util.d.a();
            actualDeviceId = com.huawei.hianalytics.util.d.c(usedAnonymousId);
            com.huawei.hianalytics.util.e.a(oldTime, usedAnonymousId, actualDeviceId, config);
        } else {
            long newTime = System.currentTimeMillis();
            // 43,200,000 ms, compared strictly: last update at 1,000,000 and now 44,300,000 gives
            // a gap of 43,300,000 and regenerates; a gap of exactly 43,200,000 keeps the stored
            // ids.
            long twelveHour = 12 * 60 * 60 * 1000;
            long timeDiff = newTime - lastTimeWhenSendEvent;
            if( timeDiff > twelveHour) {
                usedAnonymousId = com.huawei.hianalytics.util.d.a();
                actualDeviceId = com.huawei.hianalytics.util.d.c(usedAnonymousId);
                com.huawei.hianalytics.util.e.a(newTime, usedAnonymousId, actualDeviceId, config);
            } else {
                usedAnonymousId = config.getAnonymousId();
                actualDeviceId = config.getSecureId();
            }
        }
        ReportData reportData = new ReportData(usedAnonymousId);

        // The device id chosen above becomes the head's secure id, while fillBaseInfo picks the
        // base-info ids on its own.
        reportData.setHead(buildHead(actualDeviceId));
        reportData.setExtra(buildExtra(config));
        reportData.setBaseInfo(buildBaseInfo(config, context));

        List<EventRecord> eventRecords = new ArrayList<EventRecord>();
        // One timestamp for the whole batch, so every item is judged against the same instant; an
        // empty or fully expired list still yields a report with an empty event list.
        long cur = System.currentTimeMillis();
        for (ReportItem item : list) {
            if (!item.isExpired(cur)) {
                eventRecords.add(item.toRecord(usedAnonymousId));
            }
        }
        reportData.setEvents(eventRecords);

        return reportData;
    }


    /**
     * 构造 HeadData
     */
    private static HeadData buildHead(String secureId) {
        HeadData headData = new HeadData();
        headData.setSecureId(secureId);
        ConfigHolder configHolder = ConfigCenter.getInstance();

        headData.setProductId(configHolder.getConfig().getProductId());
        try {
            // The callback writes into this same headData, so the returned object carries its
            // timestamp and signature once onResult has run.
            Transport.send(headData.getPayload(), configHolder.getConfig().getAppId(), new HeadDataCallback(headData));
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm or native library is only logged; the head is still
            // returned with its secure id and product id set.
            AnalyticsLog.error("HiAnalytics", "generateHeadData(): NoSuchAlgorithmException");
        } catch (UnsatisfiedLinkError e) {
            AnalyticsLog.error("HiAnalytics", "generateHeadData(): UnsatisfiedLinkError");
        }
        return headData;
    }

    /**
     * 构造 ExtraData
     */
    private static ExtraData buildExtra(AppConfig2 config) {
        ExtraData extraData = new ExtraData();
        fillExtraInfo(extraData, config);
        return extraData;
    }

    /**
     * 将入参合并到 events
     */
    static List<ReportItem> buildEventList(EventItem[] list, EventRecord[] events) {
        // Items keep their order, all EventItems first and then all EventRecords; a null array
        // throws at the length read.
        List<ReportItem> eventList = new ArrayList<ReportItem>(list.length + events.length);
        for (EventItem eventItem : list) {     // EventItem需要被添加适配才能转换成报告要求的格式
            eventList.add(new EventItemWrapper(eventItem));
        }
        for (EventRecord eventRecord : events) {
            eventList.add(new EventRecordWrapper(eventRecord));
        }
        return eventList;
    }


    private static void fillBaseInfo(ReportBaseInfo baseInfo, AppConfig2 config, Context context) {
        if (baseInfo == null) {
            return;
        }
        String actuallyUsedAnonymousId = "";
        String actuallyUsedDeviceId = "";
        // First non-empty source wins: a configured device id goes in as device id, else the OAID
        // as anonymous id, else a device token leads to e.a(config) as device id, with e.a(config,
        // context) as anonymous id when that is empty.
        if (!TextUtils.isEmpty(config.getDeviceId())) {
            actuallyUsedDeviceId = config.getDeviceId();

        } else if (!TextUtils.isEmpty(config.getOaid())) {
            actuallyUsedAnonymousId = config.getOaid();

        } else if (!TextUtils.isEmpty(config.getDeviceToken())) {
            actuallyUsedDeviceId = com.huawei.hianalytics.util.e.a(config);
            if (TextUtils.isEmpty(actuallyUsedDeviceId)) {
                actuallyUsedAnonymousId = com.huawei.hianalytics.util.e.a(config, context);
            }
        } else {
            String requestedDeviceId = "";
            // An id is produced here only when collection and the SDK are both enabled: the cached
            // id if present, else a new n.c value also saved as the device token; otherwise both
            // ids stay empty.
            if (TextUtils.isEmpty(config.getDeviceToken()) && config.isCollectEnabled() && config.isSdkEnabled()) {
                requestedDeviceId = config.getCachedId();
                if (TextUtils.isEmpty(requestedDeviceId)) {
                    requestedDeviceId = com.huawei.hianalytics.util.n.c();
                    config.setDeviceToken(requestedDeviceId);
                }

            }
            actuallyUsedDeviceId = requestedDeviceId;
        }
        baseInfo.setUdid(com.huawei.hianalytics.util.e.b(config, context));
        baseInfo.setAppId(config.getAppId());
        baseInfo.setAnonymousId(actuallyUsedAnonymousId);
        baseInfo.setChannel(config.getChannel());
        baseInfo.setDeviceId(actuallyUsedDeviceId);
        baseInfo.setAppVersion(config.getAppVersion());

    }

    private static void fillExtraInfo(ExtraData extraData, AppConfig2 config) {
        extraData.setDeviceToken(config.getDeviceToken());
        extraData.setModel(config.getModel());
        extraData.setOsVersion(config.getOsVersion());
        extraData.setCountry(config.getCountry());
        extraData.setLanguage(config.getLanguage());
        extraData.setTimeZone(config.getTimeZone());
        extraData.setSdkVersion(config.getSdkVersion());
    }
}
