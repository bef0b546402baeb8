package unnamed;

/**
 * The home ad screen closed after showing an ad.
 */
public class EventHomeAdShow {
}
