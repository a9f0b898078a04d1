// Stand-in for firebase-iid: the outcome of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

/**
 * In firebase-iid, InstanceIdResult is an interface that also gives getToken(); this stub holds
 * only the id.
 */
public final class InstanceIdResult {

    private final String id;

    InstanceIdResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "InstanceIdResult{id=" + id + "}";
    }
}
