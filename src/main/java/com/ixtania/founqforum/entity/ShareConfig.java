/*
 * A mutable share setting made with the default constructor and filled through setters for title,
 * description and URL. It is Serializable, so it can be stored or passed as one object.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 分享配置
 */
public class ShareConfig implements Serializable {

    /**
     * A fixed serialization id keeps saved ShareConfig objects readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3085273496381022451L;

    /**
     * All three fields stay null until their setters are called.
     */
    private String title;
    private String description;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
