package com.facebook.messenger;

import java.util.List;

/**
 * Stand-in for the Messenger SDK's thread params: what Messenger says about the conversation that
 * asked for a picture.
 */
public class MessengerThreadParams {

    public final String threadToken;
    public final String metadata;
    public final List<String> participants;

    public MessengerThreadParams(String threadToken, String metadata, List<String> participants) {
        this.threadToken = threadToken;
        this.metadata = metadata;
        this.participants = participants;
    }
}
