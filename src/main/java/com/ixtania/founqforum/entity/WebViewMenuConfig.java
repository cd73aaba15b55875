package com.ixtania.founqforum.entity;

/**
 * 网页般的菜单
 */

public class WebViewMenuConfig {
    /**
     * Nine int fields whose only values are what the constructor or setters receive. There is no
     * no-arg constructor.
     */
    private int menu;
    private int sina;
    private int qq;
    private int qZone;
    private int weChat;
    private int weMoments;
    private int refresh;
    private int copy;
    private int browser;

    /**
     * @return the browser
     */
    public int getBrowser() {
        return browser;
    }

    /**
     * @return the copy
     */
    public int getCopy() {
        return copy;
    }

    /**
     * @return the menu
     */
    public int getMenu() {
        return menu;
    }

    /**
     * @return the qq
     */
    public int getQq() {
        return qq;
    }

    /**
     * @return the refresh
     */
    public int getRefresh() {
        return refresh;
    }

    /**
     * @return the sina
     */
    public int getSina() {
        return sina;
    }

    /**
     * @return the weChat
     */
    public int getWeChat() {
        return weChat;
    }

    /**
     * @return the weMoments
     */
    public int getWeMoments() {
        return weMoments;
    }

    /**
     * @return the qZone
     */
    public int getqZone() {
        // The lower-case q after get keeps the bean property name as qZone. A getter named
        // getQZone would give the property QZone, because names starting with two capitals are not
        // decapitalized.
        return qZone;
    }

    /**
     * @param browser
     *            the browser to set
     */
    public void setBrowser(int browser) {
        this.browser = browser;
    }

    /**
     * @param copy
     *            the copy to set
     */
    public void setCopy(int copy) {
        this.copy = copy;
    }

    /**
     * @param menu
     *            the menu to set
     */
    public void setMenu(int menu) {
        this.menu = menu;
    }

    /**
     * @param qq
     *            the qq to set
     */
    public void setQq(int qq) {
        this.qq = qq;
    }

    /**
     * @param refresh
     *            the refresh to set
     */
    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    /**
     * @param sina
     *            the sina to set
     */
    public void setSina(int sina) {
        this.sina = sina;
    }

    /**
     * @param weChat
     *            the weChat to set
     */
    public void setWeChat(int weChat) {
        this.weChat = weChat;
    }

    /**
     * @param weMoments
     *            the weMoments to set
     */
    public void setWeMoments(int weMoments) {
        this.weMoments = weMoments;
    }

    /**
     * @param qZone
     *            the qZone to set
     */
    public void setqZone(int qZone) {
        this.qZone = qZone;
    }

    /**
     * @param menu
     * @param sina
     * @param qq
     * @param qZone
     * @param weChat
     * @param weMoments
     * @param refresh
     * @param copy
     * @param browser
     */
    public WebViewMenuConfig(int menu, int sina, int qq, int qZone,
            int weChat, int weMoments, int refresh, int copy, int browser) {
        // All nine parameters are ints, so a swap in argument order compiles and silently moves a
        // value to another menu entry.
        this.menu = menu;
        this.sina = sina;
        this.qq = qq;
        this.qZone = qZone;
        this.weChat = weChat;
        this.weMoments = weMoments;
        this.refresh = refresh;
        this.copy = copy;
        this.browser = browser;
    }

}
