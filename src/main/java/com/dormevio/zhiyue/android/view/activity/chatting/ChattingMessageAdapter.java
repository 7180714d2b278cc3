/*
 * Turns the chat's ChattingMessage list into rows. Each row is inflated fresh and shows text, a
 * picture or a voice label by message type, our avatar on our own messages, and a state line for
 * posting or failed sends. The list is shared by reference, so clearMessages empties the caller's
 * list too, while resetMessages swaps in another one.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * Shows a chat's messages. It holds the manager's own list, so clearing it clears what is saved.
 */
public class ChattingMessageAdapter extends BaseAdapter {

	final Context context;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final MessageDialog messageDialog;
	final String discImagePath;
	/**
	 * Shared with whoever passed it in; it may be null, which getCount treats as empty.
	 */
	List<ChattingMessage> messages;
	/**
	 * Our avatar URL; only rows of our own messages load it.
	 */
	String avatar;

	public ChattingMessageAdapter(Context context, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
			List<ChattingMessage> messages, MessageDialog messageDialog, String discImagePath) {
		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		this.messages = messages;
		this.messageDialog = messageDialog;
		this.discImagePath = discImagePath;
	}

	public void resetMessages(List<ChattingMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Clears in place, so every holder of this list sees it empty.
	 */
	public void clearMessages() {
		if (messages != null) {
			messages.clear();
		}
		notifyDataSetChanged();
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.chatting_message_item, parent, false);
		final ChattingMessage message = messages.get(position);
		// Direction 0 marks a message we sent; other directions are incoming.
		boolean mine = message.getDir() == 0;

		ImageView avatarView = (ImageView) v.findViewById(R.id.avatar);
		avatarView.setVisibility(mine ? View.VISIBLE : View.GONE);
		if (mine && StringUtils.isNotBlank(avatar)) {
			imageFetcher.loadImage(avatar, avatarView);
		}

		TextView text = (TextView) v.findViewById(R.id.text);
		ImageView picture = (ImageView) v.findViewById(R.id.picture);
		if (message.getType() == 1) {
			text.setVisibility(View.GONE);
			picture.setVisibility(View.VISIBLE);
			// A path under discImagePath is a local copy that exists before the server answers
			// with a URL, so it is decoded straight from disk; anything else is fetched.
			if (message.getMessage().startsWith(discImagePath)) {
				picture.setImageBitmap(BitmapFactory.decodeFile(message.getMessage()));
			} else {
				imageFetcher.loadImage(message.getMessage(), picture);
			}
		} else if (message.getType() == 2) {
			// For 3 seconds the row reads the text, a space, 3 and a double quote.
			text.setText(message.getTextMessage() + " " + message.getSecond() + "\"");
		} else {
			text.setText(message.getTextMessage());
		}

		TextView state = (TextView) v.findViewById(R.id.state);
		if (message.isPosting()) {
			state.setText("发送中");
		} else if (mine && message.getId() == -1) {
			state.setText("发送失败");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					messageDialog.show(message);
				}
			});
		} else {
			state.setVisibility(View.GONE);
		}
		return v;
	}
}
