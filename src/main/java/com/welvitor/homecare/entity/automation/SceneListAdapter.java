/*
 * Lays out the scene grid as one row per Scene followed by a single add tile at the end. Each
 * row's icon and title depend on isEnable and on whether the scene has members, and taps on icon
 * or title are passed to OnClickItemListener with the row position and item type. setData and
 * setEnable only replace the stored values, so rows change only when the adapter is next rebound.
 */
package com.welvitor.homecare.entity.automation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.Utils;

import java.util.List;

import lib.zte.homecare.entity.scene.Scene;
import lib.zte.homecare.entity.scene.SceneType;

/**
 * 场景列表Adapter
 */

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> {
    public static final String TAG = "SceneListAdapter";
    public static final int ITEM_TYPE_SCENE = 0;
    public static final int ITEM_TYPE_ADD = 1;
    /**
     * Must be non-null, since getItemCount reads its size.
     */
    public List<Scene> mList;
    public final OnClickItemListener mListener;
    public final Context mCtx;
    /**
     * Starts false, so every icon and title is bound as not clickable until setEnable(true).
     */
    public boolean isEnable;

    public interface OnClickItemListener {
        void onClickSceneIcon(int position, int itemType);

        void onClickSceneTitle(int position, int itemType);

    }

    public SceneListAdapter(Context ctx, List<Scene> list, OnClickItemListener listener) {
        mCtx = ctx;
        mList = list;
        mListener = listener;
        isEnable = false;
    }

    @Override
    public int getItemCount() {
        // One extra item for the add tile: with three scenes the count is 4 and position 3 is the
        // tile, while an empty list yields only the tile.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mList.size()) {
            return ITEM_TYPE_ADD;
        } else {
            return ITEM_TYPE_SCENE;
        }
    }

    public void setData(List<Scene> list) {
        mList = list;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_ADD) {
            holder.icon.setImageResource(R.drawable.automation_scene_add_act);
            // Activation and clickability both follow isEnable, so the add tile ignores taps while
            // disabled.
            holder.icon.setActivated(isEnable);
            holder.icon.setClickable(isEnable);
            holder.title.setText(R.string.zhc_auto_scene_add);
            holder.title.setActivated(isEnable);
            holder.title.setClickable(isEnable);
        } else {
            Scene scene = mList.get(position);
            // A scene counts as configured only when its embedded part has a non-empty member
            // list; a null at either level counts as unconfigured.
            boolean isConfig = scene.getEmbedded() != null
                    && scene.getEmbedded().getSceneMembers() != null
                    && !scene.getEmbedded().getSceneMembers().isEmpty();
            int defaultIcon = R.drawable.my_equipment_color;
            // Enabled but unconfigured scenes get the my_equipment icon variant and all others the
            // _act variant; for example, an enabled Home scene without members shows
            // my_equipment_get_home, while the same scene when disabled shows
            // automation_scene_inhome_act. Any other type keeps my_equipment_color.
            switch (scene.getType()) {
                case Away:
                    defaultIcon = (isEnable && !isConfig) ? R.drawable.my_equipment_be_away_from_home
                            : R.drawable.automation_scene_outhome_act;
                    break;
                case Home:
                    defaultIcon = (isEnable && !isConfig) ? R.drawable.my_equipment_get_home
                            : R.drawable.automation_scene_inhome_act;
                    break;
                case Custom:
                    defaultIcon = (isEnable && !isConfig) ? R.drawable.my_equipment_custom_not_configured
                            : R.drawable.automation_scene_custom_act;
                    break;
                default:
                    break;
            }
            holder.icon.setImageResource(defaultIcon);
            holder.icon.setActivated(isEnable);
            holder.icon.setClickable(isEnable);
            // Away and Home use fixed titles and clear the custom tip; every other type shows its
            // own name in both views.
            if (scene.getType() == SceneType.Away) {
                holder.custom.setText("");
                holder.title.setText(Utils.resToString(R.string.zhc_auto_scene_outhome));
            } else if (scene.getType() == SceneType.Home) {
                holder.custom.setText("");
                holder.title.setText(Utils.resToString(R.string.zhc_auto_scene_inhome));
            } else {
                holder.custom.setText(scene.getName());
                holder.title.setText(scene.getName());
            }
            // The custom tip is activated only when the list is enabled and the scene is
            // configured.
            if (isEnable && !isConfig) {
                holder.custom.setActivated(false);
            } else {
                holder.custom.setActivated(isEnable);
            }
            holder.title.setActivated(isEnable);
            holder.title.setClickable(isEnable);
        }
    }

    @Override
    public SceneListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_scene, parent, false);
        return new ViewHolder(view, viewType, mListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView custom;
        public final TextView title;

        /**
         * Listeners are attached once per holder and capture the view type; the position is read
         * with getLayoutPosition at tap time, so recycled holders report their current row.
         */
        public ViewHolder(View itemView, final int viewType, final OnClickItemListener listener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_scene_icon);
            // setOnClickListener makes the view clickable, but onBindViewHolder runs afterwards
            // and resets clickability from isEnable.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The overshoot zoom starts before the callback; an exception from either,
                        // such as from a null listener, is caught and logged only when logging is
                        // on.
                        icon.startAnimation(AnimUtils.scaleAnimZoomCenterOvershoot());
                        listener.onClickSceneIcon(getLayoutPosition(), viewType);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            custom = (TextView) itemView.findViewById(R.id.item_scene_icon_custom_tip);
            title = (TextView) itemView.findViewById(R.id.item_scene_title);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onClickSceneTitle(getLayoutPosition(), viewType);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
