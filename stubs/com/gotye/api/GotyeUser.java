/* Stand-in for the Gotye SDK's user, named by its id. */
package com.gotye.api;

public class GotyeUser {

    private final String name;

    public GotyeUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
