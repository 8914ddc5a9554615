/* Stand-in for the UI toolkit's frame interface; handleEvent answers false when it consumed the message. */
package ui.event.listener;

public interface EventHandler {

    boolean handleEvent(Object target, Object[] args);

    void show();

    void hide();
}
