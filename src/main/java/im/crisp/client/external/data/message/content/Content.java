package im.crisp.client.external.data.message.content;

/**
 * The content of a message; its concrete class gives the message's type.
 */
public abstract class Content {
}
