/*
 * Shows the chat controller's messages as a column of text bubbles and sends typed text through
 * the controller. When the view is created, the messages the controller already holds are drawn
 * first. The fragment then registers as the controller's listener, so later additions and clears
 * reach the screen. It unregisters when the view is destroyed.
 */
package im.crisp.client.internal.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;
import im.crisp.client.internal.chat.ChatController;

/** The chat screen: the conversation, and a text field with a send button. */
public final class ChatFragment extends Fragment implements ChatController.Listener {
  private LinearLayout messagesView;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.crisp_sdk_fragment_chat, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    messagesView = view.findViewById(R.id.crisp_sdk_messages);
    EditText input = view.findViewById(R.id.crisp_sdk_input);
    view.findViewById(R.id.crisp_sdk_send)
        .setOnClickListener(
            v -> {
              String text = input.getText().toString().trim();
              // Blank input is ignored, and the field is cleared only when the controller accepts
              // the message, so text that could not be sent stays for another try.
              if (!text.isEmpty() && ChatController.getInstance().sendMessage(new TextContent(text))) {
                input.setText("");
              }
            });
    // Existing messages are drawn before the listener is set, so the screen starts from the
    // controller's current list.
    for (Message message : ChatController.getInstance().getMessages()) onMessageAdded(message);
    ChatController.getInstance().setListener(this);
    ((ChatActivity) requireActivity()).initBottomSheet();
  }

  @Override
  public void onDestroyView() {
    // Clearing the listener stops the controller from adding views to a view tree that is being
    // torn down.
    ChatController.getInstance().setListener(null);
    super.onDestroyView();
  }

  @Override
  public void onMessageAdded(@NonNull Message message) {
    // Inflating against messagesView without attaching gives the item LinearLayout.LayoutParams,
    // which the gravity cast below needs.
    TextView item = (TextView) getLayoutInflater().inflate(R.layout.crisp_sdk_message, messagesView, false);
    item.setText(describe(message.getContent()));
    // The user's own messages get the user background and sit at the end side; all others get the
    // operator background and sit at the start side.
    item.setBackgroundResource(
        message.isMe() ? R.drawable.crisp_sdk_message_user : R.drawable.crisp_sdk_message_operator);
    ((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = message.isMe() ? Gravity.END : Gravity.START;
    messagesView.addView(item);
  }

  @Override
  public void onMessagesCleared() {
    messagesView.removeAllViews();
  }

  /**
   * Picks one readable field per content class: the name for files and the URL for animations and
   * audio; any other class is shown by its simple class name.
   */
  private static String describe(Content content) {
    if (content instanceof TextContent) return ((TextContent) content).getText();
    if (content instanceof FileContent) return ((FileContent) content).getName();
    if (content instanceof PickerContent) return ((PickerContent) content).getText();
    if (content instanceof FieldContent) return ((FieldContent) content).getText();
    if (content instanceof CarouselContent) return ((CarouselContent) content).getText();
    if (content instanceof AnimationContent) return ((AnimationContent) content).getUrl();
    if (content instanceof AudioContent) return ((AudioContent) content).getUrl();
    return content.getClass().getSimpleName();
  }
}
