/*
 * Describes a link preview attached to a message: the URL, its website and title, plus an embedded
 * part with embed code, excerpt and image. Preview is created directly through its constructor.
 * EmbeddedPreview goes through a builder whose setters are all optional, so unset fields stay
 * null. Both serialize under their @SerializedName keys.
 */
package im.crisp.client.external.data.message;

import com.google.gson.annotations.SerializedName;

public final class Preview {
    @SerializedName("url")
    private final String url;
    @SerializedName("website")
    private final String website;
    @SerializedName("title")
    private final String title;
    /**
     * Nested object written under the JSON key preview; the constructor stores whatever it is
     * given, null included.
     */
    @SerializedName("preview")
    private final EmbeddedPreview preview;

    public Preview(String url, String website, String title, EmbeddedPreview preview) {
        this.url = url;
        this.website = website;
        this.title = title;
        this.preview = preview;
    }

    public EmbeddedPreview getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getWebsite() {
        return website;
    }


    public static final class EmbeddedPreview {
        @SerializedName("embed")
        private final String embed;
        @SerializedName("excerpt")
        private final String excerpt;
        @SerializedName("image")
        private final String image;

        public String getEmbed() {
            return embed;
        }

        public String getExcerpt() {
            return this.excerpt;
        }

        public String getImage() {
            return image;
        }

        /**
         * Reachable only through Builder.build, which passes the builder's current values.
         */
        private EmbeddedPreview(Builder builder) {
            embed = builder.embed;
            excerpt = builder.excerpt;
            image = builder.image;
        }

        /**
         * Each setter returns the same builder for chaining; build() with nothing set gives a
         * preview whose three fields are all null.
         */
        public static final class Builder {
            private String embed;
            private String excerpt;
            private String image;

            public EmbeddedPreview build() {
                return new EmbeddedPreview(this);
            }

            public Builder setEmbed(String embed) {
                this.embed = embed;
                return this;
            }

            public Builder setExcerpt(String excerpt) {
                this.excerpt = excerpt;
                return this;
            }

            public Builder setImage(String image) {
                this.image = image;
                return this;
            }
        }

    }

}
