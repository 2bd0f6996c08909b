/*
 * Groups the applicant data models as nested classes. ApplicantFieldSource is a closed hierarchy:
 * a field's value is either held directly by LocalFieldSource or chosen from a titled list of
 * options by RemoteFieldSource. All of these objects are immutable once built.
 */
package com.ixrevan.sns.internal.core.data.model;

import java.util.List;

public final class ApplicantModels {

    /**
     * The private constructor means this holder class is never instantiated.
     */
    private ApplicantModels() {
    }

    /**
     * Where an applicant field's value comes from: a value held locally, or a remote list of
     * options with the selected one.
     */
    public abstract static class ApplicantFieldSource {

        /**
         * Because the constructor is private, only the classes nested here can extend the source,
         * so the two shown subclasses are the only kinds.
         */
        private ApplicantFieldSource() {
        }

        public static final class LocalFieldSource extends ApplicantFieldSource {
            /**
             * Typed as Object, so readers must check the concrete type before using the value.
             */
            private final Object value;

            public LocalFieldSource(Object value) {
                this.value = value;
            }

            public Object getValue() {
                return value;
            }
        }

        public static final class RemoteFieldSource extends ApplicantFieldSource {
            private final String title;
            private final List<RemoteFieldOption> options;
            /**
             * The index is stored as given and is not checked against the size of options here.
             */
            private final int selectedIndex;

            public RemoteFieldSource(String title, List<RemoteFieldOption> options, int selectedIndex) {
                this.title = title;
                this.options = options;
                this.selectedIndex = selectedIndex;
            }

            public String getTitle() {
                return title;
            }

            public List<RemoteFieldOption> getOptions() {
                return options;
            }

            public int getSelectedIndex() {
                return selectedIndex;
            }

            /**
             * Pairs the stored value with its title.
             */
            public static final class RemoteFieldOption {
                private final String value;
                private final String title;

                public RemoteFieldOption(String value, String title) {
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
        }
    }
}
