package app.callback;

/**
 * A tab that can load its content again (MainActivity's refresh of the current tab).
 */
public interface RefreshCallback {

    void refresh();
}
