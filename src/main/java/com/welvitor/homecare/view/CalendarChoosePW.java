/*
 * Shows a full-width popup over the activity that lists the given items as scrollable day rows,
 * grouped under headers that stay pinned at the top while the list scrolls. The adapter and the
 * sticky decoration both read the same items list: the adapter uses it for each row's label and
 * highlight, and the decoration uses it through the ISticky callbacks to find group boundaries and
 * titles. Tapping a row passes its date, rejoined with dashes, to the listener, and tapping the
 * empty view dismisses the popup. Construct it, set the listener and current date, then call show.
 */
package com.welvitor.homecare.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.CalendarChooseData;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference, so changes to it show up at the next bind or redraw, but nothing
 * here notifies the adapter.
 */
public class CalendarChoosePW<T extends CalendarChooseData> {
	private final Activity activity;
	private PopupWindow popupWindow;
	private View contentView;
	/**
	 * Held with its dashes removed so it can be compared directly with each item's getDate value.
	 * It stays null until setCurrentDate gets a non-empty string, and while it is null no row is
	 * highlighted.
	 */
	private String currentDate;

	private CalendarClickListener clickListener;
	private final List<T> items;
	public CalendarChoosePW(Activity activity, List<T> items){
		this.activity = activity;
		this.items = items;
		initView();
	}

	private void initView() {
		popupWindow = new PopupWindow();
		contentView = View.inflate(activity, R.layout.popup_calendar_choose, null);
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.listview);

		// Clicks on the empty view close the popup, so tapping outside the list dismisses it.
		contentView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		// 新建一个悬停分割线
		StickyItemDecoration decoration = new StickyItemDecoration(activity, new ISticky() {
			@Override
			public String getGroupTitle(int position) {
				return items.get(position).getDateTitle();
			}

			@Override
			public boolean isFirstPosition(int position) {
				// A row starts a group when it is the first row or when its date title differs
				// from the row above. For example, titles A, A, B give true, false, true, and
				// getItemOffsets uses this to reserve header space.
				if (position == 0) {
					return true;
				}
				return !items.get(position).getDateTitle().equals(items.get(position - 1).getDateTitle());
			}
		});
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(new CalendarListAdapter());
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is AppApplication.screenHeight less the value from
		// Utils.getBottomStatusHeight, so the popup spans from the top of the screen down to that
		// inset.
		popupWindow.setHeight(AppApplication.screenHeight - Utils.getBottomStatusHeight(activity));
		popupWindow.setFocusable(true);
		// Half-transparent black (alpha 0x80) dims the activity behind the list.
		ColorDrawable colorDrawable = new ColorDrawable(0x80000000);
		popupWindow.setBackgroundDrawable(colorDrawable);
		// With clipping off, the window may extend past the screen edges, which lets it cover the
		// screen from its very top when shown at 0,0.
		popupWindow.setClippingEnabled(false);
	}

	public void dismiss(){
		popupWindow.dismiss();
	}

	public void setCalendarClickListener(CalendarClickListener listener){
		this.clickListener = listener;
	}

	/**
	 * Strips every dash, so a "yyyy-MM-dd" value becomes "yyyyMMdd", and null or empty input keeps
	 * the previous value. The adapter is not notified, so call this before show for the highlight
	 * to appear.
	 */
	public void setCurrentDate(String date){
		if (!TextUtils.isEmpty(date)) {
			this.currentDate = date.replace("-", "");
		}
	}

	/**
	 * Shown at the decor view's 0,0 with no gravity; if the activity has no window, nothing is
	 * shown.
	 */
	public void show(){
		Window window = activity.getWindow();
		if (window != null) {
			popupWindow.showAtLocation(window.getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		}
	}

	public class CalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activity).inflate(R.layout.popup_calendar_list, parent, false);
			return new CalendarItemHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final CalendarChooseData data = items.get(position);
			final CalendarItemHolder itemHolder = (CalendarItemHolder) holder;
			// A row whose getDate equals DateUtil.getDay() shows the today string instead of
			// getDateDay.
			itemHolder.dateText.setText(data.getDate().equals(DateUtil.getDay()) ? activity.getString(R.string.zhc_today) : data.getDateDay());
			// The icon and the text are selected together when the row matches currentDate, so
			// their selector drawables can highlight it.
			itemHolder.headImage.setSelected(data.getDate().equals(currentDate));
			itemHolder.dateText.setSelected(data.getDate().equals(currentDate));
			itemHolder.dateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The compact date is split 4-2-2 and rejoined with dashes, the reverse of
					// setCurrentDate. getDate must hold at least eight characters or substring
					// throws. The popup stays open, and closing it is left to the listener through
					// dismiss.
					if (clickListener != null) {
						clickListener.choose(data.getDate().substring(0, 4) + "-" + data.getDate().substring(4, 6)
								+ "-" + data.getDate().substring(6,8));
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	public static class CalendarItemHolder extends RecyclerView.ViewHolder {
		public final TextView dateText;
		public final ImageView headImage;

		public CalendarItemHolder(View view) {
			super(view);
			dateText = (TextView) view.findViewById(R.id.list_name);
			headImage = (ImageView) view.findViewById(R.id.head_img);
		}
	}

	//悬停显示分组标题
	public class StickyItemDecoration extends RecyclerView.ItemDecoration {

		public final Paint backgroundPaint;
		public final Paint linePaint;
		/**
		 * 24dp and 18dp are converted to pixels, so at density 2 these are 48 and 36 px.
		 * titleHeight is both the height of the header band and the side of the square icon.
		 */
		public final int titleHeight;
		public final int titleTextSize;
		public final ISticky sticky;
		public final Paint textPaint;
		public final Context context;

		public StickyItemDecoration(Context context, ISticky sticky) {
			this.context = context;
			this.sticky = sticky;
			// 悬浮的高度 即title的高度
			titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
			titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, this.context.getResources().getDisplayMetrics());

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(titleTextSize);

			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setColor(Color.WHITE);
			backgroundPaint.setStyle(Paint.Style.FILL);

			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setColor(Color.BLACK);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Each row that starts a group gets titleHeight of extra space above it, and
			// onDrawOver paints the header into that space.
			int position = parent.getChildLayoutPosition(view);
			if (sticky.isFirstPosition(position)) {
				outRect.top = titleHeight;
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);

			int childCount = parent.getChildCount();

			int itemCount = state.getItemCount();

			String preGroupName;
			String currentGroupName = "";

			// The header is inset by half the text size, so a padding of 0 with 36 px text gives a
			// left edge of 18.
			int left = parent.getPaddingLeft() + titleTextSize / 2;
			int right = parent.getWidth() - parent.getPaddingRight();
			for (int i = 0; i < childCount; i++) {
				View view = parent.getChildAt(i);
				int position = parent.getChildLayoutPosition(view);

				// Consecutive visible children with the same title are skipped, so only the first
				// visible child of each group draws a header. The comparison starts against an
				// empty title.
				preGroupName = currentGroupName;
				currentGroupName = sticky.getGroupTitle(position);
				if (currentGroupName.equals(preGroupName)) {
					continue;
				}
				// Clamping to titleHeight pins the header's bottom at least one header height
				// below the list top, so the current group's title stays visible while its rows
				// scroll away.
				int viewTop = Math.max(titleHeight, view.getTop());
				int viewBottom= view.getBottom();

				if (position + 1 < itemCount) {
					String nextGroupName = sticky.getGroupTitle(position + 1);
					// next title's y
					if (!nextGroupName.equals(currentGroupName) && viewBottom < viewTop) {
						viewTop = viewBottom;
					}

				}
				// The topmost visible header gets the blue icon and any later ones get the gray
				// icon, each scaled into a titleHeight square to the left of the text.
				if (i == 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_time_blue);
					c.drawBitmap(bitmap, null, new Rect(left, viewTop - titleHeight, left + titleHeight, viewTop), backgroundPaint);
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_time_gray);
					c.drawBitmap(bitmap, null, new RectF(left, viewTop - titleHeight, left + titleHeight, viewTop), backgroundPaint);
				}
				// The white fill starts one pixel above the header band and hides the row content
				// drawn beneath the title.
				c.drawRect(left + titleHeight, viewTop - titleHeight - 1, right,
						viewTop, backgroundPaint);
				// The text baseline sits a quarter of the header height above its bottom, which is
				// 12 px up at 48 px.
				c.drawText(currentGroupName, left + titleHeight + titleTextSize / 2,
						viewTop - titleHeight / 4, textPaint);
			}
		}
	}

	/**
	 * Positions passed in come from getChildLayoutPosition and index straight into items.
	 */
	public interface ISticky {
		String getGroupTitle(int position);

		boolean isFirstPosition(int position);
	}

	public interface CalendarClickListener{
		void choose(String date);
	}
}
