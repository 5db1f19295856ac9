/*
 * Plain bean carrying a temporary credential set (session name, bucket, security token, key id and
 * secret, expiry) plus the storage position and a sandbox flag. It is filled through setters and
 * read through getters, with no validation and no defaults beyond Java's null and false.
 */
package com.talrebex.ops.dto;

import com.talrebex.ops.enums.OpsStorePosition;

import java.util.Date;

public class OpsStsTokenResponse {

    private String roleSessionName;
    private String buketName;
    private String securityToken;
    private String accessKeySecret;
    private String accessKeyId;
    private Date expiration;

    private OpsStorePosition storePosition;
    /**
     * The boolean accessors follow the JavaBeans "is" form, so the property is exposed as
     * sandboxEnv through isSandboxEnv and setSandboxEnv.
     */
    private boolean isSandboxEnv;
    
    public String getRoleSessionName() {
        return roleSessionName;
    }

    public void setRoleSessionName(String roleSessionName) {
        this.roleSessionName = roleSessionName;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public boolean isSandboxEnv() {
        return isSandboxEnv;
    }

    public void setSandboxEnv(boolean sandboxEnv) {
        isSandboxEnv = sandboxEnv;
    }

    public String getBuketName() {
        return buketName;
    }

    public void setBuketName(String buketName) {
        this.buketName = buketName;
    }

    public OpsStorePosition getStorePosition() {
        return storePosition;
    }

    public void setStorePosition(OpsStorePosition storePosition) {
        this.storePosition = storePosition;
    }

    @Override
    public String toString() {
		// Leaves out securityToken, accessKeySecret and storePosition, so logging this object
		// prints the identifiers and the expiry but neither secret value.
		return "OpsStsTokenResponse [roleSessionName=" + roleSessionName + ", buketName=" + buketName
				+ ", accessKeyId=" + accessKeyId + ", expiration=" + expiration + ", isSandboxEnv=" + isSandboxEnv + "]";
	}
}
