/*
 * Account kinds stored by ordinal, so the constant order must stay fixed.
 */
package com.lanrato.riversdk.games37.compatibility;

public enum UserType {

    NULL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE
}
