/*
 * Holds a single user type number, defaulting to 4 when none is given.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

public class UserType {

    public int userType;

    public UserType(){
        userType = 4;
    }

    public UserType(int userType){
        this.userType = userType;
    }
}
