// Stand-in for the VPN SDK's signed-in user. The stand-in sign-in always gives a free user: an id
// and nothing else (no subscription).
package com.anchorfree.hydrasdk.api.response;

public final class User {
    private final long id;

    public User(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
