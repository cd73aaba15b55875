/*
 * Carries one guild's ranking row: id, name, logo, description, member counts, level and three
 * prosperity figures, all set together by the constructor and changeable by setters. Identity is
 * the guild id alone: equals and hashCode both use only guildId, so two rows for the same guild
 * with different figures count as the same entry.
 */
package com.ixtania.founqforum.entity;

public class GuildRank {

    private int guildId;
    private String guildName;
    private String logo;
    private String description;
    private int memberNum;
    private int prosperity;
    private int memberMaxNum;
    private int accProsperity;
    private int activeProsperity;
    private int guildLevel;

    /**
     * Takes ten values in a fixed order, six of them ints in a row (memberNum, prosperity,
     * memberMaxNum, accProsperity, activeProsperity, guildLevel), so swapping two of them still
     * compiles but stores the figures in the wrong fields; no range is checked.
     */
    public GuildRank(int guildId, String guildName, String logo, String description, int memberNum, int prosperity,
                     int memberMaxNum, int accProsperity, int activeProsperity, int guildLevel) {
        this.guildId = guildId;
        this.guildName = guildName;
        this.logo = logo;
        this.description = description;
        this.memberNum = memberNum;
        this.prosperity = prosperity;
        this.memberMaxNum = memberMaxNum;
        this.accProsperity = accProsperity;
        this.activeProsperity = activeProsperity;
        this.guildLevel = guildLevel;
    }

    /**
     * Compares only guildId and requires the exact same runtime class, so an instance of a
     * subclass never equals a GuildRank. Example: ranks with guildId 7 and prosperity 100 and 250
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GuildRank guildRank = (GuildRank) obj;

        return guildId == guildRank.guildId;
    }

    public int getAccProsperity() {
        return accProsperity;
    }

    public int getActiveProsperity() {
        return activeProsperity;
    }

    public String getDescription() {
        return description;
    }

    public int getGuildId() {
        return guildId;
    }

    public int getGuildLevel() {
        return guildLevel;
    }

    public String getGuildName() {
        return guildName;
    }

    public String getLogo() {
        return logo;
    }

    public int getMemberMaxNum() {
        return memberMaxNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getProsperity() {
        return prosperity;
    }

    /**
     * Returns guildId itself, matching equals; calling setGuildId while the object sits in a
     * hash-based collection leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        return guildId;
    }

    public void setAccProsperity(int accProsperity) {
        this.accProsperity = accProsperity;
    }

    public void setActiveProsperity(int activeProsperity) {
        this.activeProsperity = activeProsperity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public void setGuildLevel(int guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMemberMaxNum(int memberMaxNum) {
        this.memberMaxNum = memberMaxNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setProsperity(int prosperity) {
        this.prosperity = prosperity;
    }
}
