package com.lanrato.riversdk.core.login.model;

/**
 * The ways a user logs in; stored by name (see BaseLoginDao).
 */
public enum UserType {

    NULL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE, HUAWEI_TYPE;

    /**
     * The type stored under this name, NULL_TYPE for an unknown or empty name.
     */
    public static UserType toUserType(String name) {
        if (name != null) {
            for (UserType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }
}
