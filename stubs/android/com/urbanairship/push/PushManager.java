// Stand-in for Urban Airship's push manager (see UAirship): keeps the tags set on this device.
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private Set<String> tags = Collections.emptySet();

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
