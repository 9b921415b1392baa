package unnamed;

import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.fragment.ZandraListFragment;

import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

/** The list type of a security host's message summary (the host's alarms). */
public class MessageListTypeToken extends TypeToken<List<EventMessage>> {
    public MessageListTypeToken(ZandraListFragment fragment) {
    }
}
