// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.core.BaseEvent): an event type and
// its arguments, delivered to IEventListener.dispatch.
package sfs2x.client.core;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments != null ? arguments : new HashMap<String, Object>();
    }

    public String getType() {
        return type;
    }

    /**
     * Never null, so get(key) is safe on every event.
     */
    public Map<String, Object> getArguments() {
        return arguments;
    }
}
