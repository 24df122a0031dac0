// Stand-in for the Hyphenate chat SDK's EMGroupManager (com.hyphenate.chat). The app has no group
// chats; this in-memory stand-in keeps no groups.
package com.hyphenate.chat;

public class EMGroupManager {

    EMGroupManager() {
    }

    /** Loads the stored groups: this stand-in stores none, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
