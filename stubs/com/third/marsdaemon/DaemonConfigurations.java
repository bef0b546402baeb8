// Stand-in for the Mars keep-alive daemon's configuration: the processes, services and receivers
// it would keep alive. The stand-in daemon keeps nothing alive, so nothing here is read.
package com.third.marsdaemon;

public class DaemonConfigurations {
    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonConfiguration listenerConfig) {
    }

    public static class DaemonConfiguration {
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }
}
