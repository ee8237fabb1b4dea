package com.lanrato.riversdk.games37.model;

/**
 * The bind state of the account logged in: whether Google Play and Facebook are bound, and their names and accounts.
 * Filled by JapanLoginDao.saveUserBindInfo from the server's answer.
 */
public class UserBindInfo {

    private static volatile UserBindInfo instance;

    private String isBindGp = "";
    private String gpName = "";
    private String gpAccount = "";
    private String isBindFb = "";
    private String fbName = "";
    private String fbAccount = "";

    private UserBindInfo() {
    }

    public static UserBindInfo getInstance() {
        if (instance == null) {
            synchronized (UserBindInfo.class) {
                if (instance == null) {
                    instance = new UserBindInfo();
                }
            }
        }
        return instance;
    }

    public String getIsBindGp() {
        return isBindGp;
    }

    public void setIsBindGp(String isBindGp) {
        this.isBindGp = isBindGp;
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getGoogleAccount() {
        return gpAccount;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public String getIsBindFb() {
        return isBindFb;
    }

    public void setIsBindFb(String isBindFb) {
        this.isBindFb = isBindFb;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getFbAccount() {
        return fbAccount;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }
}
