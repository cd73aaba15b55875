/*
 * A four-field guild summary (id, name, logo, level) with a no-argument constructor plus setters,
 * and a constructor that fills all four at once; it defines no equals, so instances compare by
 * reference.
 */
package com.ixtania.founqforum.entity;

public class GuildSimple {

    private int guildId;
    private String guildName;
    private String logo;
    private int guildLevel;

    /**
     * Leaves guildId and guildLevel at 0 and guildName and logo null until setters run.
     */
    public GuildSimple() {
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

    public GuildSimple(int guildId, String guildName, String logo, int guildLevel) {
        this.guildId = guildId;
        this.guildName = guildName;
        this.logo = logo;
        this.guildLevel = guildLevel;
    }
}
