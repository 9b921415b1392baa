/*
 * Shows message-center events as an expandable list grouped by owner id, with a system group and
 * an advert group kept at the top. onStart requests the summary, and onSuccess rebuilds groupKeys,
 * messagesByGroup and onames from the response. MessageAdapter reads those shared collections to
 * draw rows. Row actions (open, archive, delete) send read or remove requests through the same
 * ResponseListener, and each successful reply reloads the summary. Rows that have been swiped open
 * are tracked in openItemViews, so a touch elsewhere first closes them instead of acting.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.MessageCenterChildItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.DialogUtil;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class MessageCenterActivity extends HomecareActivity implements
		ResponseListener {

	/**
	 * Caches the group header's title view on the recycled row via setTag, so getGroupView does
	 * not search the layout again.
	 */
	public class GroupHolder {
		public TextView title;
	}

	/**
	 * Holds no data of its own and reads groupKeys and messagesByGroup directly, so
	 * notifyDataSetChanged must follow any change to those collections.
	 */
	public class MessageAdapter extends BaseExpandableListAdapter {

		@Override
		public EventMessage getChild(int groupPosition, int childPosition) {
			// A key with no list yields null rather than throwing, but an out-of-range
			// childPosition still throws from List.get.
			List<EventMessage> children = messagesByGroup
					.get(getGroup(groupPosition));
			if (children == null) {
				return null;
			}
			return children.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, so ids shift whenever the
			// data is rebuilt.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final MessageCenterChildItemView view;
			if (convertView == null) {
				view = new MessageCenterChildItemView(MessageCenterActivity.this);
			} else {
				view = (MessageCenterChildItemView) convertView;
			}
			// Registers every bound row so touch handling can close any row left swiped open. A
			// recycled view is the same key, so the map grows only with distinct view instances.
			openItemViews.put(view, true);
			// childItemListener routes the row's own archive, click and delete actions back to
			// this activity, using the positions bound here.
			view.bind(getChild(groupPosition, childPosition), groupPosition,
					childPosition, childItemListener);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<EventMessage> children = messagesByGroup
					.get(getGroup(groupPosition));
			if (children == null) {
				return 0;
			}
			return children.size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupKeys.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupKeys.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupKey = getGroup(groupPosition);
			GroupHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MessageCenterActivity.this,
						R.layout.item_message_center_group, null);
				holder = new GroupHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.message_center_title);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// Owner-id groups show the owner name collected in onSuccess when one is known. System
			// and advert keys, and ids without a name, show the key itself.
			String groupText = onames.containsKey(groupKey) ? onames
					.get(groupKey) : groupKey;
			holder.title.setText(groupText);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
	 * activity.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, MessageCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void start(Context context, int action, String oid, int cate,
			boolean isRead) {
		Intent intent = new Intent(context, MessageCenterActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("cate", cate);
		context.startActivity(intent);
	}

	public MessageAdapter adapter;
	/**
	 * Callbacks from a child row's own controls: archive marks the message read, a plain click
	 * opens its detail, and delete asks for confirmation first.
	 */
	public final MessageCenterChildItemView.OnChildItemListener childItemListener = new MessageCenterChildItemView.OnChildItemListener() {

		@Override
		public void onArchiveClicked(int groupPosition, int childPosition) {
			markMessageRead(groupPosition, childPosition);
		}

		@Override
		public void onChildClicked(int groupPosition, int childPosition) {
			jumpToDetail(groupPosition, childPosition);
		}

		@Override
		public void onDelClicked(int groupPosition, int childPosition) {
			showDeleteDialog(groupPosition, childPosition);
		}
	};
	/**
	 * A list-level child click both opens the detail and marks the message read. Returning true
	 * consumes the click.
	 */
	public final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			jumpToDetail(groupPosition, childPosition);
			markMessageRead(groupPosition, childPosition);
			return true;
		}
	};
	public TextView emptyView;
	/**
	 * Set during grouping so the advert group can be placed after the system group. It is reset
	 * before each rebuild.
	 */
	public boolean hasSystemGroup;
	public ExpandableListView expandList;
	public final List<String> groupKeys = new ArrayList<String>();
	/**
	 * Maps a group key (an owner id, or the system or advert title) to its messages in response
	 * order.
	 */
	public final Map<String, List<EventMessage>> messagesByGroup = new HashMap<String, List<EventMessage>>();
	/**
	 * Maps owner id to display name. Unlike the other collections it is not cleared on reload, so
	 * names from earlier responses persist.
	 */
	public final Map<String, String> onames = new HashMap<String, String>();
	/**
	 * Only the key set is read. Every value put is true.
	 */
	public final Map<MessageCenterChildItemView, Boolean> openItemViews = new HashMap<MessageCenterChildItemView, Boolean>();
	public OfficialNoticeUtil noticeUtil;
	public String systemGroupKey;
	public String advertGroupKey;

	public MessageCenterActivity() {
		super(R.string.null_tilte, MessageCenterActivity.class, 2);
	}

	/**
	 * On a press, visits the tracked rows and closes each open one. As soon as an open row does
	 * not contain the press, the event is consumed and the scan stops. A press inside an open row
	 * closes it and still reaches the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (MessageCenterChildItemView itemView : openItemViews.keySet()) {
				if (itemView.isOpen()) {
					Rect rect = new Rect();
					itemView.getGlobalVisibleRect(rect);
					itemView.close();
					if (!rect.contains((int) event.getRawX(),
							(int) event.getRawY())) {
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public TipDialog tipDialog;
	public View contentView;
	/**
	 * Closes every open row and reports whether any was open. The list's touch listener returns
	 * this, so a touch that closes rows is consumed.
	 */
	public boolean findAndcloseChildItems() {
		boolean hasOpen = false;
		for (MessageCenterChildItemView itemView : openItemViews.keySet()) {
			if (itemView.isOpen()) {
				hasOpen = true;
				itemView.close();
			}
		}
		return hasOpen;
	}

	/**
	 * Performs the same scan without closing anything. jumpToDetail uses it to ignore clicks while
	 * a row is swiped open.
	 */
	public boolean hasOpenChildItems() {
		for (MessageCenterChildItemView itemView : openItemViews.keySet()) {
			if (itemView.isOpen()) {
				return true;
			}
		}
		return false;
	}

	public void initView() {
		expandList = (ExpandableListView) findViewById(R.id.expand_list);
		emptyView = (TextView) findViewById(R.id.empty);
		// The empty view shows whenever the adapter has no groups. onSuccess sets its text when a
		// reload yields none.
		expandList.setEmptyView(emptyView);
		expandList.setGroupIndicator(null);
		adapter = new MessageAdapter();
		expandList.setAdapter(adapter);
		expandList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return findAndcloseChildItems();
			}
		});
		expandList.setOnChildClickListener(childClickListener);
		// Consuming group clicks keeps groups from collapsing, since onSuccess expands every group
		// after each load.
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// The shared progress dialog, shown before each request and dismissed on error or once a
		// summary has been processed.
		tipDialog = new TipDialog(this);
	}

	/**
	 * Copies the message's params into a Bundle and adds the message id for system-group messages.
	 * MessageCenterController then picks the target screen from the action, and a null intent
	 * means nothing opens. Any exception, such as one from a stale position, is swallowed and
	 * logged only when logging is on.
	 */
	private void jumpToDetail(int groupPosition, int childPosition) {
		try {
			if (hasOpenChildItems()) {
				return;
			}
			List<EventMessage> children = messagesByGroup
					.get(groupKeys.get(groupPosition));
			if (children == null) {
				return;
			}
			String groupKey = groupKeys.get(groupPosition);
			EventMessage message = children.get(childPosition);
			if (message == null) {
				return;
			}
			Bundle bundle = new Bundle();
			if (message.getParams() != null) {
				for (Map.Entry<String, String> entry : message.getParams()
						.entrySet()) {
					bundle.putString(entry.getKey(), entry.getValue());
				}
			}
			if (groupKey.equals(systemGroupKey)) {
				bundle.putString("emid", message.getId());
			}
			Intent intent = MessageCenterController.getJumpIntentForDetail(
					this, message.getAction(), bundle);
			if (intent != null) {
				startActivity(intent);
			}

			// These three actions are also marked read here, so opening them through a row's own
			// click callback sets them read too.
			if (message.getAction() == EMAction.DETECTION_MOTION
					|| message.getAction() == EMAction.INTERACT_VIDEO
					|| message.getAction() == EMAction.UPGRADE_CAMERAROM) {
				markMessageRead(groupPosition, childPosition);
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The ZResponse tag is the same path string that onSuccess compares against to choose the
	 * rebuild branch.
	 */
	private void loadEmcSummary() {
		tipDialog.show();
		HttpAdapterManger.getMessageRequest().listEmcSummary(
				0,
				"",
				new ZResponse("/api/v3/emc/list-emc-summary",
						MessageCenterActivity.this));
	}

	/**
	 * Closes open rows, then sends a remove request with the message's oid and odm params (null
	 * when absent), id, action and cate, stamped with the current time. The list is not edited
	 * locally; the remove-emc success reloads the summary. Exceptions are only logged.
	 */
	private void removeMessage(int groupPosition, int childPosition) {
		try {
			findAndcloseChildItems();
			List<EventMessage> children = messagesByGroup
					.get(groupKeys.get(groupPosition));
			if (children == null) {
				return;
			}
			EventMessage message = children.get(childPosition);
			if (message == null) {
				return;
			}
			String oid = null;
			if (message.getParams().containsKey("oid")) {
				oid = message.getParams().get("oid");
			}
			String odm = null;
			if (message.getParams().containsKey("odm")) {
				odm = message.getParams().get("odm");
			}
			String id = message.getId();
			int action = message.getAction();
			int cate = message.getCate();
			long cts = 1;
			long mts = System.currentTimeMillis();

			HttpAdapterManger.getMessageRequest().removeEmc(
					oid,
					odm,
					id,
					action,
					cate,
					cts,
					mts,
					new ZResponse("/api/v3/emc/remove-emc",
							MessageCenterActivity.this));

			tipDialog.show();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a read request only when atime is 0, so a message already carrying an atime causes no
	 * network call. The device host comes from getDevHost with the oid, which is null when the
	 * params lack one. The set-emc-read success reloads the summary.
	 */
	private void markMessageRead(int groupPosition, int childPosition) {

		try {

			if (messagesByGroup == null) {
				return;
			}
			List<EventMessage> children = messagesByGroup
					.get(groupKeys.get(groupPosition));
			if (children == null) {
				return;
			}
			EventMessage message = children.get(childPosition);
			if (message == null) {
				return;
			}
			if (message.getAtime() != 0) {
				return;
			}
			String oid = null;
			if (message.getParams().containsKey("oid")) {
				oid = message.getParams().get("oid");
			}
			String odm = null;
			if (message.getParams().containsKey("odm")) {
				odm = message.getParams().get("odm");
			}
			String id = message.getId();
			int action = message.getAction();
			int cate = message.getCate();
			long cts = 1;
			long mts = System.currentTimeMillis();

			HttpAdapterManger.getMessageRequest().setEmcRead(
					AppApplication.devHostPresenter.getDevHost(oid),oid,odm,id,action,cate,cts,mts,
					new ZResponse("/api/v3/emc/set-emc-read",
							MessageCenterActivity.this));
			tipDialog.show();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the bottom confirmation dialog. Only the delete button calls removeMessage, using the
	 * positions captured when the dialog was opened; cancel just dismisses.
	 */
	private void showDeleteDialog(final int groupPosition,
			final int childPosition) {
		final AlignBottomDialog dialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);

		// If the layout yields no content view, no dialog is shown and nothing is deleted.
		if (dialog.getContentView() != null) {

		 final TextView popTips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
		 final	Button historyPopDelete = (Button) dialog.getContentView()
					.findViewById(R.id.history_pop_delete);
		 final	Button historyPopCancel = (Button) dialog.getContentView()
					.findViewById(R.id.history_pop_cancel);

			popTips.setText(getString(R.string.histroy_info_del_tip));
			popTips.setVisibility(View.VISIBLE);
			historyPopCancel.setText(R.string.cancel);
			historyPopDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeMessage(groupPosition, childPosition);
					dialog.dismiss();
				}
			});
			historyPopCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);

		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Group keys for local messages are localized titles, so the system and advert groups are
		// matched by these strings rather than by ids.
		systemGroupKey = getString(R.string.message_center_system);
		advertGroupKey = getString(R.string.message_advert);
		hasSystemGroup = false;

		initView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_center, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any failed request only hides the progress dialog; the list keeps its previous contents.
	 */
	@Override
	public void onError(String tag, int errorNo) {
		tipDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen and the info item shows a tips dialog. Every item returns true,
		// so none falls through to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == R.id.message_id) {
			DialogUtil.showDialog(MessageCenterActivity.this,
					Utils.resToString(R.string.message_center_menu_tips));
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The notice helper is created once and started again on every resume.
			if (noticeUtil == null) {
				noticeUtil = new OfficialNoticeUtil(this, NoticeType.MessageCenter);
			}
			noticeUtil.start();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading on each start refreshes the list whenever the screen becomes visible again.
		loadEmcSummary();
	}

	@Override
	public void onSuccess(String tag, Object response) {
		if ("/api/v3/emc/list-emc-summary".equals(tag)) {
			try {
				List<EventMessage> msgs = ((EventListMessages) response).getMessages();
				// The open-row map, group order and lists are cleared before the rebuild so
				// adapter positions match only the new data.
				openItemViews.clear();
				groupKeys.clear();
				messagesByGroup.clear();
				hasSystemGroup = false;
				for (EventMessage message : msgs) {
					// Keeps a message only if Utils.hasSameDataInClassField accepts both its cate
					// against EMCate and its action against EMAction.
					if (!Utils.hasSameDataInClassField(EMCate.class,
							message.getCate())
							|| !Utils.hasSameDataInClassField(EMAction.class,
							message.getAction())) {
						continue;
					}

					// Lock-category messages and these lock-related actions are left out of this
					// list.
					if (message.getCate() == EMCate.LOCK || message.getAction() == EMAction.FAULT_LOCK_LOWPOWER
							|| message.getAction() == EMAction.WARN_LOCK_PASS_ATTACK
							|| message.getAction() == EMAction.BREAKIN_LOCK_OPEN
							|| message.getAction() == EMAction.SOS_LOCK
							|| message.getAction() == EMAction.WARN_LOCK_NOT_HOME) {
						continue;
					}

					boolean isLocalMessage = false;

					// A message without an oid param counts as local and goes to the system or
					// advert group.
					if (!message.getParams().containsKey("oid")) {
						isLocalMessage = true;

					}

					if (message.getParams().containsKey("oname")
							&& !isLocalMessage) {
						onames.put(message.getParams().get("oid"), message
								.getParams().get("oname"));
					}

					// Messages with an owner id are grouped by it; the rest go to the advert or system group
					String groupKey;
					if (!isLocalMessage) {
						groupKey = message.getParams().get("oid");
						// Because && binds tighter than ||, owner messages in WARN are always
						// skipped. DETECTION and INTERACT messages are skipped only when ext is
						// missing or shorter than 20 characters. For example, a DETECTION message
						// with a 25-character ext is kept.
						if (message.getCate() == EMCate.WARN
								|| (message.getCate() == EMCate.DETECTION
								|| message.getCate() == EMCate.INTERACT)
								&& (!message.getParams().containsKey("ext")
								|| message.getParams().get("ext")
								.length() < 20)) {
							continue;
						}
					} else {
						if (message.getCate() == EMCate.ADVERT) {
							groupKey = advertGroupKey;
						} else {
							groupKey = systemGroupKey;
						}
					}
					// Keeps system first and advert second. For example, messages arriving as
					// advert, owner A, system give [advert], then [advert, A], then [system,
					// advert, A]; arriving as system, A, advert give [system, A], then advert at
					// index 1.
					if (!groupKeys.contains(groupKey)) {
						if (systemGroupKey.equals(groupKey)) {
							groupKeys.add(0, groupKey);
							hasSystemGroup = true;
						} else if (advertGroupKey.equals(groupKey)) {
							if (hasSystemGroup) {
								groupKeys.add(1, groupKey);
							} else {
								groupKeys.add(0, groupKey);
							}
						} else {
							groupKeys.add(groupKey);
						}
					}
					if (!messagesByGroup.containsKey(groupKey)) {
						messagesByGroup.put(groupKey,
								new ArrayList<EventMessage>());
					}
					messagesByGroup.get(groupKey).add(message);
				}
				// Each group is collapsed and then expanded, so every group ends up open after a
				// reload.
				for (int i = 0; i < groupKeys.size(); i++) {
					expandList.collapseGroup(i);
					expandList.expandGroup(i);
				}

				if (groupKeys.isEmpty()) {
					emptyView.setText(R.string.histroy_empty_info);
				}

				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				// Parse failures are logged and passed to ExceptionHandler, and the progress
				// dialog is still dismissed after.
				ExceptionHandler.handleError(MessageCenterActivity.this, e);
			}

			tipDialog.dismiss();

		} else if ("/api/v3/emc/set-emc-read".equals(tag)) {
			// Read, remove and system-read successes all reload the summary, which also ends with
			// the progress dialog dismissed.
			loadEmcSummary();
		} else if ("/api/v3/emc/remove-emc".equals(tag)) {
			loadEmcSummary();
		} else if ("/api/v3/emc/set-system-message-read".equals(tag)) {
			loadEmcSummary();
		}
	}
}
