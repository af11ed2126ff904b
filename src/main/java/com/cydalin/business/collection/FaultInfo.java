package com.cydalin.business.collection;

import java.io.Serializable;

/**
 * A fault to report, handed to {@link CollectionService} as the "collection" extra; empty fields
 * are left out of the report.
 */
public class FaultInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;
    public String code;
    public String deviceId;
    public String fault;
    public String userId;
    public String log;
}
