/*
 * Describes a single text-field form element inside a message, with an id, prompt text,
 * explanation, required flag and current value. It is built through Builder, where id, text and
 * explain are required, while required and value are optional and default to false and null. value
 * is the only field that can change after build, through setValue.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

public final class FieldContent extends Content {


    @SerializedName("explain")
    private final String explain;
    @SerializedName("id")
    private final String id;
    @SerializedName("required")
    private final boolean required;
    @SerializedName("text")
    private final String text;
    /**
     * Left non-final, unlike the other fields, so an answer can be written in after the content is
     * created.
     */
    @SerializedName("value")
    private String value;

    public String getExplain() {
        return explain;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private FieldContent(Builder builder) {
        id = builder.id;
        text = builder.text;
        explain = builder.explain;
        value = builder.value;
        required = builder.required;
    }

    public static final class Builder {

        private final String explain;
        private final String id;
        private boolean required;
        private final String text;
        private String value;

        /**
         * The parameter order is id, text, explain; all three are strings, so a wrong order still
         * compiles.
         */
        public Builder(String id, String text, String explain) {
            this.id = id;
            this.text = text;
            this.explain = explain;
        }

        public FieldContent build() {
            return new FieldContent(this);
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

    }
}
