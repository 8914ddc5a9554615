/*
 * Stand-in for the UI toolkit's frame interface (ui.event.listener.EventHandler).
 * handleEvent answers false when it consumed the message, true to pass it down the stack.
 */
package ui.event.listener;

public interface EventHandler {

    boolean handleEvent(Object target, Object[] args);

    void show();

    void hide();
}
