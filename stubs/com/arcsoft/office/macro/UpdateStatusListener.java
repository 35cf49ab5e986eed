// Stand-in for the office document engine's listener of the same name (outside library, not in
// the first commit): told of the engine's status, zoom, page and layout changes on the main thread.
package com.arcsoft.office.macro;

public interface UpdateStatusListener {
    void updateStatus();

    void changeZoom();

    void changePage();

    void completeLayout();
}
