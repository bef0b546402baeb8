package unnamed;

/**
 * Told when any activity resumes or pauses, to tell foreground from background.
 */
public interface ForegroundListener {
    void onActivityResumed();

    void onActivityPaused();
}
