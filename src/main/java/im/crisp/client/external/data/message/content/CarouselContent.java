/*
 * Represents a carousel message: a heading text and a list of targets, each a card with title,
 * description, optional image and a list of link actions. CarouselContent and Action are created
 * through their constructors. Target uses a builder that needs title, description and actions up
 * front and leaves image optional. Message.Builder maps this class to the CAROUSEL type.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CarouselContent extends Content {

    @SerializedName("text")
    private final String text;
    @SerializedName("targets")
    private final List<Target> targets;

    /**
     * The targets list is stored by reference, not copied, so later changes to it show through.
     */
    public CarouselContent(String text, List<Target> targets) {
        this.text = text;
        this.targets = targets;
    }

    public List<Target> getTargets() {
        return targets;
    }

    public String getText() {
        return text;
    }


    /* Static classes */

    public static final class Target {
        @SerializedName("actions")
        private final List<Action> actions;
        @SerializedName("description")
        private final String description;
        @SerializedName("image")
        private final String image;
        @SerializedName("title")
        private final String title;

        public List<Action> getActions() {
            return actions;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Reachable only through Builder.build; image stays null unless setImage was called.
         */
        private Target(Builder builder) {
            actions = builder.actions;
            description = builder.description;
            image = builder.image;
            title = builder.title;
        }

        public static final class Builder {
            private final List<Action> actions;
            private final String description;
            private String image;
            private final String title;

            /**
             * The parameter order is title, description, actions, unlike the field order; swapping
             * the two strings still compiles.
             */
            public Builder(String title,
                           String description,
                           List<Action> actions) {
                this.title = title;
                this.description = description;
                this.actions = actions;
            }

            public Target build() {
                return new Target(this);
            }

            public Builder setImage(String image) {
                this.image = image;
                return this;
            }
        }

        /**
         * One labelled link on a card, serialized under the keys label and url.
         */
        public static final class Action {
            @SerializedName("label")
            private final String label;
            @SerializedName("url")
            private final String url;

            public Action(String label, String url) {
                this.label = label;
                this.url = url;
            }

            public String getLabel() {
                return label;
            }

            public String getUrl() {
                return url;
            }
        }
    }

}
