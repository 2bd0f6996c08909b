/*
 * Inflates a dialog layout into itself and wires its confirm and cancel buttons. Either button
 * hides the overlay with INVISIBLE, which keeps its layout space, and then calls the matching
 * listener method. The owner fills the texts, chooses the button type and sets the listener
 * through the setters, then makes the overlay visible itself.
 */
package com.aliyun.identity.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.identity.ocr.R;

/**
 * A dialog over the screen: a title, a message, a confirm button and an optional cancel button.
 */
public class IdentityAlertOverlay extends FrameLayout {

    public interface CommAlertOverlayListener {
        void onCancel();

        void onConfirm();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;
    private CommAlertOverlayListener listener;

    public IdentityAlertOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this FrameLayout the parent of the inflated views, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.identity_alert_overlay, this, true);
        titleView = findViewById(R.id.identity_alert_title);
        messageView = findViewById(R.id.identity_alert_message);
        confirmButton = findViewById(R.id.identity_alert_confirm);
        cancelButton = findViewById(R.id.identity_alert_cancel);
        confirmButton.setOnClickListener(v -> {
            // The overlay is hidden before the callback runs, so a listener that shows it again
            // with new text is not undone afterwards.
            setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(v -> {
            setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
        // A null or empty message collapses the message row with GONE, so no blank gap is left
        // under the title.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * @param withCancel true shows the cancel button beside the confirm button
     */
    public void setButtonType(boolean withCancel) {
        cancelButton.setVisibility(withCancel ? View.VISIBLE : View.GONE);
    }

    public void setCommAlertOverlayListener(CommAlertOverlayListener listener) {
        this.listener = listener;
    }
}
