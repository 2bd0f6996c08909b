package com.ixrevan.sns.internal.core.data.source.applicant.remote;

import java.util.Collections;
import java.util.List;

/**
 * A form item as the remote form describes it.
 */
public final class RemoteFormItemData {
    private final String id;
    private final String title;
    private final String desc;
    private final String placeholder;
    private final String type;
    /**
     * Boxed, so a null passed explicitly stays null. Only the mask default gives false.
     */
    private final Boolean required;
    private final String format;
    private final String defaultValue;
    private final List<RemoteFormOption> options;

    // Bit i of the mask means that argument i was not passed, and its default is used instead:
    // null, except required (false) and options (an empty list).
    public RemoteFormItemData(String id, String title, String desc, String placeholder, String type,
                              Boolean required, String format, String defaultValue,
                              List<RemoteFormOption> options, int mask, Object marker) {
        // Example: mask 288 (32 + 256) keeps the passed values except required, which becomes
        // false, and options, which becomes an empty list.
        this.id = (mask & 1) != 0 ? null : id;
        this.title = (mask & 2) != 0 ? null : title;
        this.desc = (mask & 4) != 0 ? null : desc;
        this.placeholder = (mask & 8) != 0 ? null : placeholder;
        this.type = (mask & 16) != 0 ? null : type;
        this.required = (mask & 32) != 0 ? Boolean.FALSE : required;
        this.format = (mask & 64) != 0 ? null : format;
        this.defaultValue = (mask & 128) != 0 ? null : defaultValue;
        // A null options passed with bit 256 clear stays null.
        this.options = (mask & 256) != 0 ? Collections.<RemoteFormOption>emptyList() : options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getRequired() {
        return required;
    }

    public List<RemoteFormOption> getOptions() {
        return options;
    }
}
