package com.bralevex.library.netty.data;

import java.util.UUID;

/**
 * One message on the TCP link, sent or received. {@code confirm} marks a message the receiver
 * must ack; a new entity gets a random id and the current time.
 */
public class NettyMsgEntity {
    /**
     * A sent message's id is the key its ack is matched by, so it must stay unique among sends
     * still waiting.
     */
    private String id = UUID.randomUUID().toString();
    private boolean confirm;
    private int type;
    private String body;
    /**
     * Epoch milliseconds; sent as the frame's time.
     */
    private long time = System.currentTimeMillis();

    public NettyMsgEntity() {
    }

    /**
     * Used for pushed messages: the id and time come from the frame instead of fresh ones.
     */
    public NettyMsgEntity(String id, boolean confirm, int type, String body, long time) {
        this.id = id;
        this.confirm = confirm;
        this.type = type;
        this.body = body;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "NettyMsgEntity{id=" + id + ", confirm=" + confirm + ", type=" + type
                + ", body=" + body + ", time=" + time + "}";
    }
}
