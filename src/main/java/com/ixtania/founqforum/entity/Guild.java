/*
 * Holds a guild's profile: its id, name, logo, description, member counts, level, news text and
 * three prosperity figures. Every field is set once by the constructor and read through getters.
 * The class is Serializable so a Guild can be stored or passed as a whole object.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 公会
 */
public class Guild implements Serializable {

    /**
     * The fixed id lets Java serialization accept saved Guild objects as the same class; changing
     * it makes previously serialized instances fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 7731560954720830361L;

    private int guildId;
    private String guildName;
    private String logo;
    private String description;
    /**
     * memberNum and memberMaxNum are stored as given; nothing here keeps the member count at or
     * below the maximum.
     */
    private int memberNum;
    private int prosperity;
    private int memberMaxNum;
    private int accProsperity;
    private String internalNews;
    private int guildLevel;
    private int nextLevelProsperity;

    /**
     * The constructor takes all eleven values by position, and several int arguments sit next to
     * each other, so passing two of them in swapped order still compiles and silently stores them
     * in the wrong fields.
     */
    public Guild(int guildId, String guildName, String logo, String description, int memberNum, int prosperity, int memberMaxNum, int accProsperity, String internalNews, int guildLevel, int nextLevelProsperity) {
        this.guildId = guildId;
        this.guildName = guildName;
        this.logo = logo;
        this.description = description;
        this.memberNum = memberNum;
        this.prosperity = prosperity;
        this.memberMaxNum = memberMaxNum;
        this.accProsperity = accProsperity;
        this.internalNews = internalNews;
        this.guildLevel = guildLevel;
        this.nextLevelProsperity = nextLevelProsperity;
    }

    public int getGuildId() {
        return guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getProsperity() {
        return prosperity;
    }

    public int getMemberMaxNum() {
        return memberMaxNum;
    }

    public int getAccProsperity() {
        return accProsperity;
    }

    public String getInternalNews() {
        return internalNews;
    }

    public int getGuildLevel() {
        return guildLevel;
    }

    public int getNextLevelProsperity() {
        return nextLevelProsperity;
    }
}
