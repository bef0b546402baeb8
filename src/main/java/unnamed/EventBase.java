package unnamed;

/**
 * Base of the named analytics events; each subclass gives its event name.
 */
public abstract class EventBase<T extends EventBase> {

    abstract String eventName();
}
