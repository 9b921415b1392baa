/*
 * Wraps one ArrayList of EventMessage behind a getter and setter. The list is stored and returned
 * as is, not copied, and is null until set.
 */
package lib.zte.homecare.entity.emc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of message-center messages.
 */
public class EventListMessages implements Serializable {
    public ArrayList<EventMessage> messages;

    public ArrayList<EventMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<EventMessage> messages) {
        this.messages = messages;
    }
}
