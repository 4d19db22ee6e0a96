/*
 * Plain holder for a game role's id, name, server id and level. All four are kept as strings and
 * passed through as given. No field is validated or defaulted, so an unset field stays null.
 */
package com.nortalio.sdk.data;

public class GBStatisticsParames {
    private String roleId;
    private String roleName;
    private String serverId;
    private String roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
