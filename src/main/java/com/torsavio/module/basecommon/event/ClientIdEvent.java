package com.torsavio.module.basecommon.event;

/**
 * Carries the push client id of this device once the push service has it; posted sticky.
 */
public class ClientIdEvent {

    private final String clientId;

    /**
     * The id never changes; a new id needs a new event.
     */
    public ClientIdEvent(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
