package com.cydalin.business.voice.bean;

/**
 * 类描述 ：一条语音 (a voice kept on a device or made locally): id, name, file url and format,
 * length, creation time and sync status (0 = not yet synced to the device).
 */
public class VoiceData {

    private Long id;

    private String name;

    private String url;

    private String format;

    // 音频时长
    private int time;

    // 创建时间
    private String ctime;

    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Two voices are the same voice when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VoiceData)) return false;
        VoiceData other = (VoiceData) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "VoiceData{id=" + id + ", name='" + name + "', format='" + format + "', time=" + time + '}';
    }
}
