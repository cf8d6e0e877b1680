/*
 * Payload for a user entering the room, keyed by uid, with flags for whether the user is local,
 * the owner or a customer. Every field is final except owner, which setOwner can change after the
 * event is built.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 进入房间的用户
 */
public class VideoUserJoinedModel {
    private final String uid;
    private final int identity;
    private final int state;
    private final boolean local;
    private boolean owner;
    private final boolean customer;

    public VideoUserJoinedModel(String uid, int identity, int state, boolean local, boolean owner, boolean customer) {
        this.uid = uid;
        this.identity = identity;
        this.state = state;
        this.local = local;
        this.owner = owner;
        this.customer = customer;
    }

    public String getUid() {
        return uid;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isCustomer() {
        return customer;
    }
}
