package com.almero.server.aot.drag;

/**
 * A view of the menu that can be dragged to another place.
 */
public interface DragSource {
}
