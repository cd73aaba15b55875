package callback;

/**
 * Told when the user picks something (a board, a type, a guild) or an action on it is done.
 */
public interface BlockSelectListener {

    void onSelected(Object... args);
}
