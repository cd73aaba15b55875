/*
 * Holds update details as three strings: a version, a change log and a URL. The version is a plain
 * string, so nothing here parses or compares versions, and any ordering between them is left to
 * the callers.
 */
package com.ixtania.founqforum.entity;

public class UpdateInfo {
    private String version;
    private String change_log;
    private String url;

    public UpdateInfo(String version, String change_log, String url) {
        this.version = version;
        this.change_log = change_log;
        this.url = url;
    }

    public String getChange_log() {
        return change_log;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setChange_log(String change_log) {
        this.change_log = change_log;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
