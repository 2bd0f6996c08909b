package com.ixrevan.sns.internal.core.presentation.form.model;

import com.ixrevan.sns.internal.core.data.source.applicant.remote.RemoteFormItemData;

/**
 * An item of a form, stored under the key of the section it belongs to.
 */
public abstract class FormItem {
    private final String sectionId;

    /**
     * The constructor is private, so Select and Text are the only kinds of item.
     */
    private FormItem(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionId() {
        return sectionId;
    }

    /**
     * A choice among the item's options; value is the selected option's value, or null.
     */
    public static final class Select extends FormItem {
        private final RemoteFormItemData item;
        /**
         * Not checked against the item's options here.
         */
        private final String value;
        private final boolean disabled;
        private final String error;

        // Bit i of the mask means that argument i was not passed: disabled (bit 3) then defaults
        // to false and error (bit 4) to null.
        public Select(RemoteFormItemData item, String sectionId, String value, boolean disabled,
                      String error, int mask, Object marker) {
            super(sectionId);
            // item, sectionId and value are taken as passed, whatever the mask.
            this.item = item;
            this.value = value;
            // Example: mask 8 gives false whatever disabled was passed, and mask 24 also clears
            // error.
            this.disabled = (mask & 8) == 0 && disabled;
            this.error = (mask & 16) != 0 ? null : error;
        }

        public RemoteFormItemData getItem() {
            return item;
        }

        public String getValue() {
            return value;
        }

        public boolean isDisabled() {
            return disabled;
        }
    }

    /**
     * A free text item.
     */
    public static final class Text extends FormItem {
        private final String value;

        public Text(String value, String sectionId) {
            super(sectionId);
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
