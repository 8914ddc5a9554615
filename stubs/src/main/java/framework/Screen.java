/* Stand-in for the UI toolkit's Screen: the frame interface under another name. */
package framework;

import ui.event.listener.EventHandler;

public interface Screen extends EventHandler {
}
