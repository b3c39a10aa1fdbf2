// Stand-in for the maker's share/login library (com.calvonex.zwf.sharelogin), written from this app's calls.
package com.calvonex.zwf.sharelogin;

public class AuthUserInfo {
    private final String userId, nickName, headImgUrl;

    public AuthUserInfo(String userId, String nickName, String headImgUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
    }

    public String getUserId() { return userId; }

    public String getNickName() { return nickName; }

    public String getHeadImgUrl() { return headImgUrl; }
}
