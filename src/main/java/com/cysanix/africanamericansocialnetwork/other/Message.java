/*
 * Immutable chat message whose constructor takes all twelve values at once in a fixed positional
 * order, with many adjacent String parameters that nothing checks. Only fromName, message, isSelf,
 * id and dateAdded can be read back through getters.
 */
package com.cysanix.africanamericansocialnetwork.other;

import android.graphics.Bitmap;

/** One chat message as the chat screens read it from the server's chat columns. */
public class Message {

	private String fromName, message, id, senderId, receiverId, isNewMessage, senderName, receiverName, dateAdded,
			senderPhoto;
	/**
	 * Taken as the third constructor argument, between message and id.
	 */
	private boolean isSelf;
	/**
	 * Held by reference; the constructor neither copies nor checks it, so it may be null.
	 */
	private Bitmap bitmap;

	public Message(String fromName, String message, boolean isSelf, String id, String senderId, String receiverId,
			String isNewMessage, String senderName, String receiverName, String dateAdded, Bitmap bitmap,
			String senderPhoto) {
		this.fromName = fromName;
		this.message = message;
		this.isSelf = isSelf;
		this.id = id;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.isNewMessage = isNewMessage;
		this.senderName = senderName;
		this.receiverName = receiverName;
		this.dateAdded = dateAdded;
		this.bitmap = bitmap;
		this.senderPhoto = senderPhoto;
	}

	public String getFromName() {
		return fromName;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public String getId() {
		return id;
	}

	public String getDateAdded() {
		return dateAdded;
	}
}
