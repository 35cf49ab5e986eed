// Stand-in for the office document engine's listener of the same name (outside library, not in
// the first commit): called on the main thread once a file has been opened and its first page shown.
package com.arcsoft.office.macro;

public interface OpenFileFinishListener {
    void openFileFinish();
}
