// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * action -> method -> handler. Each module registers its own methods; methods added with {@link #addOpen}
 * are served without a session.
 */
public class Registry {

    private final Map<String, Map<String, Handler>> handlers = new HashMap<String, Map<String, Handler>>();
    private final Set<String> open = new HashSet<String>();

    /** A method that needs form fields account + vkey of a live session. */
    public void add(String action, String method, Handler handler) {
        Map<String, Handler> methods = handlers.get(action);
        if (methods == null) {
            methods = new HashMap<String, Handler>();
            handlers.put(action, methods);
        }
        methods.put(method, handler);
    }

    /** A method served without a session (login, update check, crash reports). */
    public void addOpen(String action, String method, Handler handler) {
        add(action, method, handler);
        open.add(action + "/" + method);
    }

    public Handler find(String action, String method) {
        Map<String, Handler> methods = handlers.get(action);
        return methods == null || method == null ? null : methods.get(method);
    }

    public boolean isOpen(String action, String method) {
        return open.contains(action + "/" + method);
    }
}
