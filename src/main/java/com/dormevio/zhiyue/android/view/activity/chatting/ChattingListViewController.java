/*
 * Wires one chat's message list to its ChattingMessageManager. The constructor either shows
 * messages the manager already holds or runs a ChattingMessageStartup load seeded with the user's
 * saved next cursor, then builds the adapter. Every post, whether from the public post methods or
 * from MessageDialog, reports to the shared postCallback. That callback refreshes the list and,
 * once a post yields a message, starts RealtimeChatting polling. Polled replies are routed through
 * newMessageHandler, so the refresh runs on the looper of the thread that built the controller.
 * flush() stores the latest next cursor in the application and persists the manager's messages on
 * a background task.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMessageStartup;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.List;

/**
 * 消息列表的控制器
 * <p>
 * Controller for one chat (taskId) of one user. It shows cached or freshly loaded messages in
 * a ListView, posts new messages, and starts polling for replies after a post succeeds.
 */
public class ChattingListViewController {
    static final String TAG = "ChattingListViewController";
    final Context context;
    final RealtimeChatting realtimeChatting;
    final ChattingMassagePoster poster;
    final ChattingMessageManager chattingMessageManager;
    final ZhiyueScopedImageFetcher scopedImageFetcher;
    final ListView msgList;
    final String taskId;
    final String userId;
    final ChattingMessageAdapter msgListAdapter;
    /**
     * Created only when the manager has no messages yet; it is executed once, and its callback
     * replaces the adapter's contents with the loaded messages.
     */
    ChattingMessageStartup startupTask;
    /**
     * Kept as a field so both button listeners can dismiss the dialog built in showClearDialog;
     * each clear() call replaces it with a new one.
     */
    private AlertDialog clearDialog;

    public ChattingListViewController(final String userId, final String taskId,
                                      final Activity activity, ListView msgList,
                                      final ProgressBar headerProgressBar) {
        this.userId = userId;
        this.context = activity;
        this.msgList = msgList;
        this.taskId = taskId;

        ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
        scopedImageFetcher = app.createScopedImageFetcher();

        ZhiyueModel zhiyueModel = app.getZhiyueModel();
        ChattingMessageManagers managers = zhiyueModel
                .getChattingMessageManagers().getManagers(userId);
        // The manager is looked up by taskId within this user's managers, and the same instance is
        // handed to RealtimeChatting, the poster and flush().
        chattingMessageManager = managers.grabMessageManager(taskId);

        realtimeChatting = new RealtimeChatting(chattingMessageManager, userId);
        poster = new ChattingMassagePoster(chattingMessageManager);

        List<ChattingMessage> msgs = null;

        ChattingMessages messages = chattingMessageManager
                .getChattingMessages();

        // The bar is shown first and hidden at once when messages are already present; otherwise
        // it stays visible until the startup callback runs, on success or failure.
        headerProgressBar.setVisibility(View.VISIBLE);
        if (messages != null) {
            msgs = messages.getMessages();
            headerProgressBar.setVisibility(View.INVISIBLE);
        } else {
            // The next cursor saved by the last flush() for this user is passed to the startup
            // task together with the value 20.
            String mpListNext = app.getMpListNext(userId);
            startupTask = new ChattingMessageStartup(chattingMessageManager,
                    mpListNext, 20, userId);
            startupTask.setCallback(new ChattingMessageStartup.Callback() {
                @Override
                public void handle(ChattingMessages messages, int flushedSize,
                                   Exception e) {
                    if (messages != null) {
                        if (messages.getMessages() != null) {
                            // This callback uses msgListAdapter, which is assigned further down in
                            // this constructor, so it relies on the callback running after the
                            // constructor has finished.
                            msgListAdapter.resetMessages(messages.getMessages());

                        }
                        // flush() runs only when flushedSize is positive, saving the new next
                        // cursor and persisting the loaded messages.
                        if (flushedSize > 0) {
                            flush();
                        }
                    } else {
                        // Failure is judged by a null messages object alone; the exception
                        // argument is not read.
                        Notice.notice(context, "获取数据失败");
                    }
                    headerProgressBar.setVisibility(View.INVISIBLE);
                }
            });
            startupTask.execute();
        }

        // 消息列表
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog gets the same postCallback, so posts started from it refresh the list and
        // start polling just like postText, postImage and postAudio.
        MessageDialog messageDialog = new MessageDialog(context, poster,
                postCallback);
        String discImagePath = app.getSystemManager().getAppImageDir()
                .getAbsolutePath();
        // msgs is still null while the startup load is pending; the adapter receives its list
        // later through resetMessages.
        msgListAdapter = new ChattingMessageAdapter(context, inflater,
                scopedImageFetcher, msgs, messageDialog, discImagePath);
        User user = app.getZhiyueModel().getUser();
        if (user != null) {
            msgListAdapter.setAvatar(user.getAvatar());
        }
        msgList.setAdapter(msgListAdapter);
    }

    /**
     * Each post method forwards to the poster with this chat's taskId; the outcome arrives in
     * postCallback.
     */
    public void postAudio(String path, int seconds) {
        poster.postAudio(taskId, path, seconds, postCallback);
    }

    public void postText(String text) {
        poster.postText(taskId, text, postCallback);
    }

    public void postImage(String path, int rotate) {
        poster.postImage(taskId, path, rotate, postCallback);
    }

    /**
     * Persists through flush() before notifying the adapter. Called from postCallback after every
     * post and fake message, and from newMessageHandler for polled replies.
     */
    void onDataSetChanged() {
        flush();
        msgListAdapter.notifyDataSetChanged();
    }

    public void stopChatting() {
        realtimeChatting.stop();
    }

    public boolean isChatting() {
        return realtimeChatting.isRunning();
    }

    /**
     * Reads the manager's current messages without a null check, so it expects them to be loaded.
     * A blank next leaves the previously saved cursor unchanged.
     */
    private void flush() {
        // 保存最后一次的 Next
        ChattingMessages chattingMessages = chattingMessageManager.getChattingMessages();
        String next = chattingMessages.getNext();
        if (StringUtils.isNotBlank(next)) {
            ZhiyueApplication app = (ZhiyueApplication) context
                    .getApplicationContext();
            app.setMpListNext(userId, next);
        } else {
            Log.d(TAG, "next is null");
        }

        // Persisting runs off the calling thread. An exception is printed and returned, but
        // onPostExecute does nothing with it, so callers are not told of failures.
        new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... arg0) {
                try {
                    chattingMessageManager.flush(userId);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
            }

        }.execute();
    }

    /**
     * Shared by every post path; onUpdate runs first on both success and failure, so the list
     * always reflects the manager after a post.
     */
    ChattingMassagePoster.Callback postCallback = new ChattingMassagePoster.Callback() {
        @Override
        public void onPostFinished(ChattingMessage message, Exception e) {
            onUpdate();
            if (message != null) {
                // Polling starts only after a post returns a message and only if it is not already
                // running. The interval is the application's minimum chatting refresh frequency.
                if (!realtimeChatting.isRunning()) {
                    ZhiyueApplication app = (ZhiyueApplication) context
                            .getApplicationContext();
                    final long textRefreshFrequence = app.getMinChattingRefreshFrequence();
                    realtimeChatting.start(textRefreshFrequence,
                            newMessageReceiver);
                }
            } else {
                String type = "unkown";
                if (message != null) {
                    type = message.getType() + "";
                }
                // A failed post is reported to the event trace and shown to the user.
                ZhiyueEventTrace.chattingMsgPostFailed(type);
                Notice.notice(context, "消息发送失败");
            }
        }

        @Override
        public void onAddFakeMessage(ChattingMessage fakeMessage) {
            // Refreshes as soon as the poster adds its fake message, before the post itself
            // finishes.
            onUpdate();
        }

        private void onUpdate() {
            onDataSetChanged();
        }
    };

    /**
     * Called by RealtimeChatting when messages arrive; the count is not used. The list update is
     * posted to newMessageHandler, and a chat badge update with count 0 is sent.
     */
    RealtimeChatting.NewMessageReceiver newMessageReceiver = new RealtimeChatting.NewMessageReceiver() {

        @Override
        public void onNewMessage(int count) {
            Log.d(TAG, "onNewMessage");
            newMessageHandler.sendEmptyMessage(0);
            BadgeRequestFactory.sendBadgeUpdateIntent(context, 0, BadgeRequestFactory.Type.chat);
        }
    };
    
    /**
     * Bound to the looper of the thread that creates the controller, so onDataSetChanged and the
     * adapter notification run there, not on the polling thread.
     */
    Handler newMessageHandler = new Handler() {
        public void handleMessage(Message message) {
            Log.d(TAG, "onNewMessage handleMessage");
            onDataSetChanged();
        };
    };

    /**
     * Nothing is removed until the user confirms in the dialog.
     */
    public void clear() {
        showClearDialog();
    }



    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("清空聊天记录")
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The adapter's messages are cleared first, and flush() then saves
                                // the cursor and persists the manager.
                                msgListAdapter.clearMessages();
                                flush();
                                clearDialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                clearDialog.dismiss();
                            }
                        });
        clearDialog = builder.create();
        // Touching outside the dialog dismisses it without clearing anything.
        clearDialog.setCanceledOnTouchOutside(true);
        clearDialog.show();
    }
}
