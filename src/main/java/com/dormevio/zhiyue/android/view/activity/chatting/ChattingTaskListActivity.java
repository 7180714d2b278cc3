/*
 * Lists the signed-in user's chat tasks, and each row opens that task's chat. onCreate uses the
 * tasks already held by the user's ChattingMessageManagers or, if there are none, loads them with
 * ChattingTaskLoader while the header progress bar is visible. The activity finishes at once when
 * there is no user or the user id is blank. TaskAdapter renders each ChattingTask and, on click,
 * clears the task's modified flag before starting the chat. Each row's dot is wrapped in a
 * TaskBadgeRefreshable and registered with the application, so badge updates for that task id can
 * show or hide it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.ayncio.ChattingTaskLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.List;

public class ChattingTaskListActivity extends ZhiyueSlideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_task);
        initSlidingMenu();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Intent intent = getIntent();
        // The header title comes from the launching intent through ChattingActivityFactory.
        String title = ChattingActivityFactory.getTitle(intent);
        TextView header = (TextView) findViewById(R.id.header_title);
        header.setText(title);

        final ProgressBar progress = (ProgressBar) findViewById(R.id.header_progress);
        final ListView listView = (ListView) findViewById(R.id.task_list);

        final ZhiyueApplication app = (ZhiyueApplication) getApplication();
        final ZhiyueScopedImageFetcher imageFetcher = app
                .createScopedImageFetcher();
        ZhiyueModel model = app.getZhiyueModel();
        User user = model.getUser();
        // A null user or a blank id ends the activity, because the task list is keyed by the user
        // id.
        if (user != null && !StringUtils.isBlank(user.getId())) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final ChattingMessageManagers managers = model
                    .getChattingMessageManagers().getManagers(user.getId());
            List<ChattingTask> chattingTasks = managers.getChattingTasks();
            // A null list means the tasks are not loaded yet. A non-null list, even an empty one,
            // is used as it is and no loader runs.
            if (chattingTasks != null) {
                listView.setAdapter(new TaskAdapter(getActivity(), managers,
                        inflater, imageFetcher, chattingTasks));
            } else {
                new ChattingTaskLoader(model, user.getId())
                        .setCallback(new ChattingTaskLoader.Callback() {
                            public void handle(List<ChattingTask> chattingTasks, Exception e) {
                                // The bar is hidden before the error check, so it disappears on
                                // both outcomes. On success the list may still be null, and
                                // TaskAdapter then shows zero rows.
                                progress.setVisibility(View.GONE);
                                if (e == null) {
                                    listView.setAdapter(new TaskAdapter(getActivity(),
                                            managers, inflater, imageFetcher, chattingTasks));
                                } else {
                                    Notice.notice(getActivity(), "加载任务失败");
                                }
                            }

                            // Shows the header bar when loading begins; handle hides it again.
                            public void onBeginLoad() {
                                progress.setVisibility(View.VISIBLE);
                            };
                        }).execute();
            }

        } else {
            finish();
        }

    }

    /**
     * Adapts a task list that may be null. getCount reports 0 in that case, so getView, which
     * indexes the list directly, is not reached for a null list.
     */
    private static class TaskAdapter extends BaseAdapter {
        final Context context;
        List<ChattingTask> chattingTasks;
        final LayoutInflater inflater;
        final ZhiyueScopedImageFetcher imageFetcher;

        final ChattingMessageManagers managers;

        public TaskAdapter(Context context, ChattingMessageManagers managers,
                           LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
                           List<ChattingTask> chattingTasks) {
            super();
            this.context = context;
            this.managers = managers;
            this.inflater = inflater;
            this.chattingTasks = chattingTasks;
            this.imageFetcher = imageFetcher;
        }

        /**
         * Swaps in a new list, which may be null, and redraws the rows.
         */
        public void setChattingTasks(List<ChattingTask> chattingTasks) {
            this.chattingTasks = chattingTasks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return chattingTasks == null ? 0 : chattingTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return chattingTasks == null ? null : chattingTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused. Its image children are recycled and a fresh row is
            // inflated on every call.
            if (convertView != null) {
                ImageWorker.recycleImageViewChilds(convertView);
            }
            View v = createView();
            ViewHolder mHolder = (ViewHolder) v.getTag();
            final ChattingTask chattingTask = chattingTasks
                    .get(position);
            setView(mHolder, chattingTask);

            // The listener captures this row's task. A modified task is marked unmodified through
            // the managers before the chat activity starts with its title and task id.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (chattingTask.isModified()) {
                        managers.updateModified(chattingTask, false);
                    }
                    ChattingActivityFactory.startChatting(context,
                            chattingTask.getTitle(), chattingTask.getTaskId());
                }
            });

            return v;
        }

        private void setView(ViewHolder mHolder,
                             ChattingTask chattingTask) {
            mHolder.name.setText(chattingTask.getTitle());
            mHolder.text.setText(chattingTask.getMessage());
            // The update time is shown in the relative form that DateUtils.friendDate produces.
            String friendDate = DateUtils.friendDate(chattingTask.getUpdateTime());
            mHolder.time.setText(friendDate);

            String imgUrl = chattingTask.getImage();
            // A blank image URL falls back to the launcher icon instead of a fetch.
            if (StringUtils.isNotBlank(imgUrl)) {
                imageFetcher.loadImage(imgUrl, mHolder.img);
            } else {
                mHolder.img.setImageResource(R.drawable.ic_launcher);
            }
            // The dot first reflects the task's modified flag. Registering it under the chattask
            // type and this task id lets later badge counts change it. Every getView call
            // registers a new refreshable.
            mHolder.cueRound.setVisible(chattingTask.isModified());
            ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
            app.addBadgeUpdateRefreshable(mHolder.cueRound,
                    BadgeRequestFactory.Type.chattask, chattingTask.getTaskId());
        }

        private View createView() {
            // Inflated with a null parent, and the ViewHolder is stored as the tag so getView can
            // read it back.
            View v = inflater.inflate(R.layout.chatting_task_item, null);
            ViewHolder mHolder = new ViewHolder(v);
            v.setTag(mHolder);
            return v;
        }

        /**
         * Holds the views of one row; the dot view is wrapped so the badge system can drive it.
         */
        class ViewHolder {
            final ImageView img;
            final TaskBadgeRefreshable cueRound;
            final TextView name;
            final TextView text;
            final TextView time;

            ViewHolder(View v) {
                img = (ImageView) v.findViewById(R.id.img);
                cueRound = new TaskBadgeRefreshable((ImageView) v
                        .findViewById(R.id.cue_round));
                name = (TextView) v.findViewById(R.id.name);
                text = (TextView) v.findViewById(R.id.text);
                time = (TextView) v.findViewById(R.id.time);
            }
        }
    }

    /**
     * Maps badge counts onto the dot: a count above zero shows it, while a zero or negative count,
     * or clear(), hides it with GONE so it takes no space.
     */
    private static class TaskBadgeRefreshable implements BadgeRefreshable {
        final ImageView imageView;

        public TaskBadgeRefreshable(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void set(int count) {
            setVisible(count > 0);
        }

        @Override
        public void clear() {
            setVisible(false);
        }

        private void setVisible(boolean visible) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
