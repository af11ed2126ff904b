/*
 * Base JSON request for uploads that carries an upload id, an integer type and a list of untyped
 * info entries. Its response payload is a plain JsonPayload2.
 */
package com.cydalin.spotmau.dev.ipc.bean.upload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.ArrayList;
import java.util.List;

public class UploadRequest extends JsonRequest2 {

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }

    public String upload_id;
    public int type;
    /**
     * Starts as an empty list; setInfos replaces the reference rather than copying entries.
     */
    public List<Object> infos = new ArrayList<>();

    public List<Object> getInfos() {
        return infos;
    }

    public void setInfos(List<Object> infos) {
        this.infos = infos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUploadId() {
        return upload_id;
    }

    public void setUploadId(String uploadId) {
        this.upload_id = uploadId;
    }
}
