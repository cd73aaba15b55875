/*
 * Serializable app configuration filled through setters: topic lists for threads and guild
 * threads, share settings, and the splash screen and privacy agreement URLs.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用配置
 */
public class Configs implements Serializable {

    /**
     * Changing this value makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -5107468252938765127L;

    /**
     * Serializing a Configs succeeds only if ThreadTopic and ShareConfig are Serializable too,
     * since these fields are not transient.
     */
    private ArrayList<ThreadTopic> threadTopicList;
    private ArrayList<ThreadTopic> guildThreadTopicList;
    private ShareConfig shareConfig;
    private String splashScreenUrl;
    private String privacyAgreementUrl;

    public ArrayList<ThreadTopic> getThreadTopicList() {
        return threadTopicList;
    }

    public ArrayList<ThreadTopic> getGuildThreadTopicList() {
        return guildThreadTopicList;
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public String getSplashScreenUrl() {
        return splashScreenUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    /**
     * Setters store the given reference itself, null included.
     */
    public void setThreadTopicList(ArrayList<ThreadTopic> threadTopicList) {
        this.threadTopicList = threadTopicList;
    }

    public void setGuildThreadTopicList(ArrayList<ThreadTopic> guildThreadTopicList) {
        this.guildThreadTopicList = guildThreadTopicList;
    }

    public void setShareConfig(ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }

    public void setSplashScreenUrl(String splashScreenUrl) {
        this.splashScreenUrl = splashScreenUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }
}
