/*
 * Generic base that holds an event's JsonParams, with T bound to the event type.
 */
package unnamed;

public abstract class BaseEvent<T extends BaseEvent> {
    JsonParams params;
}
