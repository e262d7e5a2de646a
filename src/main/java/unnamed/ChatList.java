/*
 * Message area of a ChatScreen that also draws the chat's avatar as a framed badge at its
 * top-right corner once the avatar is switched on and loaded. The two paint passes split the work
 * by focus: paintOverlay draws the badge only while the input field is unfocused, and
 * paintOverlayWhenVisible draws it when the input field is focused or this list is not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatList extends Screen {
	private ChatScreen chat;

	ChatList(ChatScreen chat, Messenger messenger, Layout layout) {
		super(messenger, layout);
		this.chat = chat;
	}

	protected final void paintOverlay(Graphics graphics) {
		super.paintOverlay(graphics);
		if (ChatScreen.isAvatarShown(chat) && chat.avatar != null && !ChatScreen.getInputField(chat).isFocused()) {
			drawAvatarBadge(graphics);
		}
	}

	protected final void paintOverlayWhenVisible(Graphics graphics, boolean highlight) {
		super.paintOverlayWhenVisible(graphics, highlight);
		if (ChatScreen.isAvatarShown(chat) && chat.avatar != null && (ChatScreen.getInputField(chat).isFocused() || !isFocused())) {
			drawAvatarBadge(graphics);
		}
	}

	/**
	 * The frame is 8 px larger than the image and the image is inset 4 px, so a 64x64 avatar gets
	 * a 72x72 frame.
	 */
	private void drawAvatarBadge(Graphics graphics) {
		int imageHeight = chat.avatar.getHeight();
		int imageWidth = chat.avatar.getWidth();
		AppDisplay.drawFrame(graphics, x + width - imageWidth - 8, y, imageWidth + 8, imageHeight + 8);
		graphics.drawImage(chat.avatar, x + width - imageWidth - 4, y + 4, Graphics.LEFT | Graphics.TOP);
	}
}
