/*
 * Builds one card for a "safe go home" rule, showing its name, an enable toggle, the first
 * assigned member, a start and end time, and a readable repeat pattern. The constructor inflates
 * and fills the card straight away, so getView() only returns the finished view. Changes to the
 * toggle and confirmed deletions are reported to the caller through HandlerListener, keyed by the
 * rule's short id. A tap on the content opens LockSafeGoHomeRuleActivity with the rule and the
 * member list.
 */
package com.talletia.smartlock.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.smartlock.activity.LockSafeGoHomeRuleActivity;
import com.welvitor.homecare.R;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;

public class AddSafeHomeView
{
	private Context context;
	//保险名称
	private TextView titleView;
	//是否生效
	private ToggleButton enableToggle;
	//回家成员
	private TextView memberText;
	private TextView startTimeText;
	private TextView endTimeText;
	//重复的时间
	private TextView repeatText;
	private RelativeLayout contentLayout;
	private LinearLayout goHomeLayout;
	private View rootView;
	//回家规则保险对象
	private LockSafeGoHomeSet lockSet;
	//锁成员列表
	private ArrayList<LockFamilyMember> members;
	//启用及删除事件回调
	private HandlerListener listener;
	
	/**
	 * initViews() runs here, so lockSet must be non-null and already carry its time string when
	 * the object is built.
	 */
	public AddSafeHomeView(Context context, LockSafeGoHomeSet lockSet, ArrayList<LockFamilyMember> members, HandlerListener listener)
	{
		this.context = context;
		this.lockSet = lockSet;
		this.members = members;
		this.listener = listener;
		initViews();
	}
	
	/**
	 * The repeat string lists day digits, where 1 is Sunday and 2 to 7 are Monday to Saturday.
	 * Only whether each digit is present counts, so order, duplicates and other characters are
	 * ignored. For example, "62345" builds the mask 1111100 and returns the work-week text, while
	 * "27" returns the Monday text followed by the Saturday text.
	 */
	private String formatRepeat(String repeat)
	{
		//普通一次性
		if (TextUtils.isEmpty(repeat))
		{
			return context.getString(R.string.week_one_time);
		}
		
		//周一至周日的选中标记，例如 1111111
		StringBuilder universal = new StringBuilder();
		// Collects the short day names in Monday-to-Sunday order, used when the mask is neither
		// the work week nor every day.
		StringBuilder cycleStr = new StringBuilder();
		
		if (repeat.contains("2"))//2 monday1
		{
			cycleStr.append(context.getString(R.string.monday1));
			universal.append("1");
		}
		else
		{
			universal.append("0");

		}
		if (repeat.contains("3"))//3 tuesday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.tuesday1));
		}
		else
		{
			universal.append("0");
		}
		if (repeat.contains("4"))//4 wednesday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.wednesday1));
		}
		else
		{
			universal.append("0");
		}
		if (repeat.contains("5"))//5 thursday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.thursday1));
		}
		else
		{
			universal.append("0");
		}
		if (repeat.contains("6"))//6 friday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.friday1));
		}
		else
		{
			universal.append("0");
		}
		if (repeat.contains("7"))//7 saturday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.saturday1));
		}
		else
		{
			universal.append("0");
		}
		// Sunday is tested last so that it lands in the seventh position of the mask, matching the
		// Monday-first order.
		if (repeat.contains("1"))//1 sunday1
		{
			universal.append("1");
			cycleStr.append(context.getString(R.string.sunday1));
		}
		else
		{
			universal.append("0");
		}
		//工作日
		if ("1111100".equalsIgnoreCase(universal.toString()))
		{
			return context.getString(R.string.week_work_time);
		}
		//一周为一轮回
		else if("1111111".equalsIgnoreCase(universal.toString()))
		{
			return context.getString(R.string.week_all_time);
		}
		//返回具体的重复日，按周一至周日拼接
		else
		{
			// A non-empty string with no digit from 1 to 7, such as "8", gives the mask 0000000
			// and returns an empty string.
			return cycleStr.toString();
		}
	}

	//添加回家规则控件
	private void initViews()
	{
		rootView = View.inflate(context, R.layout.view_add_safe_home, null);
		titleView = (TextView)rootView.findViewById(R.id.safe_home_rule_title);
		enableToggle = (ToggleButton)rootView.findViewById(R.id.safe_home_rule_enable);
		memberText = (TextView)rootView.findViewById(R.id.safe_home_rule_member);
		startTimeText = (TextView)rootView.findViewById(R.id.safe_home_rule_start_time);
		endTimeText = (TextView)rootView.findViewById(R.id.safe_home_rule_end_time);
		repeatText = (TextView)rootView.findViewById(R.id.safe_home_rule_repeat_time);
		contentLayout = (RelativeLayout)rootView.findViewById(R.id.safe_home_rule_content);
		goHomeLayout = (LinearLayout)rootView.findViewById(R.id.safe_go_home_layout);
		//回家规则名称
		if (TextUtils.isEmpty(lockSet.getInsname()))
		{
			titleView.setText(context.getString(R.string.smartlock_safe_home_rule_default_title));
		}
		else
		{
			titleView.setText(lockSet.getInsname());
		}
		//是否启用
		if ("1".equalsIgnoreCase(lockSet.getEnable()))
		{
			// Only "1", compared without case, counts as enabled. Any other value, including null,
			// shows the rule switched off with its details hidden.
			enableToggle.setChecked(true);
			contentLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			enableToggle.setChecked(false);
			contentLayout.setVisibility(View.GONE);
		}
		//持有钥匙成员  名称
		String name = "";
		// Only the first person's nickname is shown; with no persons the text stays empty.
		if (lockSet.getPersons() != null && !lockSet.getPersons().isEmpty())
		{
			for (LockFamilyMember member : lockSet.getPersons())
			{
				name = member.getNickName();
				break;
			}
		}
		memberText.setText(name);
		//时间段展示  HH:MM-HH:MM
		String time = lockSet.getTime();
		// Reads fixed character positions, so the time must have at least 11 characters laid out
		// like HH:MM-HH:MM. For "08:30-17:45" this shows 08:30 and 17:45. A shorter string throws
		// StringIndexOutOfBoundsException.
		startTimeText.setText(time.substring(0, 2) + ":" + time.substring(3, 5));
		endTimeText.setText(time.substring(6, 8) + ":" + time.substring(9, 11));
		//重复周期展示
		repeatText.setText(formatRepeat(lockSet.getRepeat()));

		//触发 是否启用回调的事件
		enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// The listener is attached after setChecked, so the initial state taken from lockSet
			// does not fire enable(). Only user changes do.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				//判断是否启用,并显示或关闭内容
				if (isChecked)
				{
					contentLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					contentLayout.setVisibility(View.GONE);
				}
				//回调启用状态
				listener.enable(lockSet.getShortId(), isChecked);
			}
		});
		//触发点击事件，显示回家规则详情，可跳转
		contentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The rule and the members are passed as intent extras, so the detail screen edits
				// copies, not this card's objects.
				Intent intent = new Intent(context, LockSafeGoHomeRuleActivity.class);
				intent.putExtra("members", members);
				intent.putExtra("data", lockSet);
				context.startActivity(intent);
			}
		});
		//触发长按事件，弹出删除提醒，间接调用回调中的delete（）
		contentLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				showDeleteDialog();
				// Returning true consumes the long press, so the click listener on the same layout
				// does not also fire.
				return true;
			}
		});
		//外层布局，触发长按事件，弹出删除提醒，间接调用回调中的delete（）
		goHomeLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				showDeleteDialog();
				return true;
			}
		});
	}
	//弹出删除提醒
	private void showDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getString(R.string.smartlock_safe_home_rule_whether_delete_message));

		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Deletion is only requested through the callback; this card does not remove
				// itself from any parent.
				listener.delete(lockSet.getShortId());
			}
		});
		
		// The cancel handler does nothing; the dialog simply closes after a button press.
		builder.setNegativeButton(context.getString(com.alipay.sdk.app.R.string.cancel), new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		builder.create().show();
	}
	
	public View getView()
	{
		return rootView;
	}
	/**
	 * 是否启用回家规则的回调事件
	 * 点击删除回调事件-->删除回家保险服务
	 */
	public interface HandlerListener
	{
		/**
		 * Called with the rule's short id and the new toggle state each time the user flips the
		 * switch.
		 */
		void enable(String shortId, boolean isEnable);
		void delete(String shortId);
	}
}
