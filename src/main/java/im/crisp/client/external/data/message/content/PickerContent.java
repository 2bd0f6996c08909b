/*
 * Describes a multiple-choice form element: an id, prompt text, required flag and a list of
 * choices. PickerContent and each Choice are made through builders that take the identifying
 * fields up front and leave the rest optional. A Choice may carry an Action that pairs a target
 * string with a FRAME or LINK kind. Its icon getter treats an empty string the same as no icon.
 * Message.Builder maps this class to the PICKER type.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Message content holding a multiple-choice form element.
 */
public final class PickerContent extends Content {

    @SerializedName("choices")
    private final List<Choice> choices;
    @SerializedName("id")
    private final String id;
    @SerializedName("required")
    private final boolean required;
    @SerializedName("text")
    private final String text;


    public List<Choice> getChoices() {
        return choices;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Stores the choices list by reference; required is false unless setRequired was called.
     */
    private PickerContent(PickerContent.Builder builder) {
        id = builder.id;
        text = builder.text;
        choices = builder.choices;
        required = builder.required;
    }

    public static final class Builder {

        private final List<Choice> choices;
        private final String id;
        private boolean required;
        private final String text;

        /**
         * Choices must be supplied here, since the builder has no setter for adding them later.
         */
        public Builder(String id, String text, List<Choice> choices) {
            this.id = id;
            this.text = text;
            this.choices = choices;
        }

        public PickerContent build() {
            return new PickerContent(this);
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }
    }


    public static final class Choice {

        @SerializedName("action")
        private final Action action;
        @SerializedName("icon")
        private final String icon;
        @SerializedName("label")
        private final String label;
        @SerializedName("selected")
        private boolean selected;
        @SerializedName("value")
        private final String value;


        /**
         * Copies every builder field; action and icon stay null and selected stays false when
         * their setters were not used.
         */
        private Choice(PickerContent.Choice.Builder builder) {
            value = builder.value;
            label = builder.label;
            selected = builder.selected;
            icon = builder.icon;
            action = builder.action;
        }

        public Action getAction() {
            return action;
        }

        /**
         * Turns an empty icon into null, so callers need only a null check: an empty string
         * returns null and any other string returns itself.
         */
        public String getIcon() {
            if (icon != null && !icon.isEmpty()) {
                return icon;
            }
            return null;
        }

        public String getLabel() {
            return label;
        }


        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public static final class Builder {

            private Action action;
            private String icon;
            private final String label;
            private boolean selected;
            private final String value;

            /**
             * The parameter order is value, then label; both are strings, so swapping them still
             * compiles.
             */
            public Builder(String value, String label) {
                this.value = value;
                this.label = label;
            }

            public Choice build() {
                return new Choice(this);
            }

            public Builder setAction(Action action) {
                this.action = action;
                return this;
            }

            public Builder setIcon(String icon) {
                this.icon = icon;
                return this;
            }

            public Builder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }
        }

        /**
         * Optional behaviour for a choice: type selects FRAME or LINK, and target holds the string
         * that goes with it.
         */
        public static final class Action {

            @SerializedName("target")
            private final String target;
            @SerializedName("type")
            private final Type type;

            public Action(Type type, String target) {
                this.type = type;
                this.target = target;
            }

            public String getTarget() {
                return target;
            }

            public Type getType() {
                return type;
            }

            public enum Type {
                @SerializedName("frame")
                FRAME,
                @SerializedName("link")
                LINK
            }
        }
    }
}
