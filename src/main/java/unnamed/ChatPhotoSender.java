/*
 * Takes photo bytes in onPhoto and sends them from a new thread to the chat's buddy, showing an
 * error that names the file if the transfer throws.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * Sends a captured photo to the buddy of a chat, on its own thread.
 */
public final class ChatPhotoSender implements PhotoListener, Runnable {
    private final ChatScreen chat;
    private byte[] data;

    public ChatPhotoSender(ChatScreen chat) {
        this.chat = chat;
    }

    public final void onPhoto(byte[] data) {
        this.data = data;
        new Thread(this).start();
    }

    public final void run() {
        // The name is the current time in milliseconds plus ".jpg", and the same name is reused in
        // the error text.
        String fileName = System.currentTimeMillis() + ".jpg";
        try {
            Main.instance.transferFile(ChatScreen.getBuddyOf(chat), fileName, data);
        } catch (Exception e) {
            e.printStackTrace();
            AppDisplay.showError(Strings.format(ChatManager.fileErrorFormat, new String[] { fileName }));
        }
    }
}
