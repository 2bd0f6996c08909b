/*
 * An immutable pair of an option's value and title, set once in the constructor and only read
 * afterwards.
 */
package com.ixrevan.sns.internal.core.data.source.applicant.remote;

public final class RemoteFormOption {
    private final String value;
    private final String title;

    public RemoteFormOption(String value, String title) {
        this.value = value;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
