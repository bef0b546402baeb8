package unnamed;

/**
 * The total data flow setting was changed.
 */
public class DataFlowUpdateEvent {
}
