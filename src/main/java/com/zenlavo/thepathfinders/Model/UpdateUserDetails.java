/*
 * Holds the result flag and message of a reply. SignUpActivity reads sign-up replies into it with
 * Jackson.
 */
package com.zenlavo.thepathfinders.Model;

public class UpdateUserDetails {
    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
