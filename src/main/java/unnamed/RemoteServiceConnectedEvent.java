package unnamed;

/**
 * Sticky while LocalService is bound to the remote service.
 */
public class RemoteServiceConnectedEvent {
}
