// Stand-in for the Flutter engine's BinaryMessenger (the host).
// It carries MethodCalls by channel name to the handler set for that name, with no codec.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // The handler and its reply run before send returns, whereas Flutter delivers replies
        // asynchronously.
        if (handler != null) handler.onMethodCall(call, reply);
        else if (reply != null) reply.notImplemented();
    }
}
