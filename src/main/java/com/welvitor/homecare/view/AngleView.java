/*
 * Shows a camera's saved view angles as a grid of thumbnails and lets the user either turn the
 * camera to an angle or select and delete angles. The constructor keeps only settings with an
 * image URL; getView inflates the layout and wires the handlers, and AngleAdapter draws each cell
 * from the angles list. The shared editing flag switches grid taps between turning and selecting,
 * and updateViewState returns the layouts and the external normal and edit bars to the non-edit
 * arrangement. Deleting sends the selected sequence numbers to the server and removes them locally
 * only after success.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.ViewSetting;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.videolan.video.gui.video.VirtualCamera;

public class AngleView implements View.OnClickListener {

    public final View normalBar;
    public final View editBar;
    public final Context context;
    public final String cameraId;
    public final TipDialog tipDialog;
    /**
     * Holds references to the caller's ViewSetting objects, so the selection flags set here live
     * on those objects.
     */
    public final ArrayList<ViewSetting> angles = new ArrayList<>();
    public final VirtualCamera virtualCamera;

    public View rootView;
    public LinearLayout editAngleLayout;
    public ImageView editAngle;
    public LinearLayout selectLayout;
    public TextView cancel;
    public TextView selectAll;
    public GridView angleGridview;
    public LinearLayout contentLayout;
    public LinearLayout emptyLayout;

    public AngleAdapter adapter;

    public  ClickListener clickListener;
    /**
     * True while in selection mode; grid taps then toggle selection instead of turning the camera.
     */
    public boolean editing;
    /**
     * virtualCamera must be non-null, since grid taps outside edit mode read its state;
     * clickListener may be null, which skips the operate checks.
     */
    public AngleView(Context context, String cameraId, List<ViewSetting> viewList, View normalBar, View editBar, VirtualCamera virtualCamera, ClickListener clickListener) {
        this.context = context;
        this.cameraId = cameraId;
        this.normalBar = normalBar;
        this.editBar = editBar;
        this.clickListener = clickListener;
        this.virtualCamera = virtualCamera;

        this.tipDialog = new TipDialog(context, "");
        // Settings with a null or empty viewurl are dropped, so adapter positions index this
        // filtered list, not viewList.
        for (ViewSetting viewSetting : viewList) {
            if (!TextUtils.isEmpty(viewSetting.getViewurl())) {
                angles.add(viewSetting);
            }
        }
    }

    /**
     * Each call inflates a new view and creates a new adapter, and stores both in the fields that
     * the handlers use.
     */
    public View getView() {
        rootView = View.inflate(context, R.layout.view_angle, null);

        editAngleLayout = (LinearLayout) rootView.findViewById(R.id.edit_angle_layout);
        editAngle = (ImageView) rootView.findViewById(R.id.edit_angle);
        selectLayout = (LinearLayout) rootView.findViewById(R.id.select_layout);
        cancel = (TextView) rootView.findViewById(R.id.cancel);
        selectAll = (TextView) rootView.findViewById(R.id.select_all);
        angleGridview = (GridView) rootView.findViewById(R.id.angle_gridview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

        editAngle.setOnClickListener(this);
        cancel.setOnClickListener(this);
        selectAll.setOnClickListener(this);

        editBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Builds the selected seq values with a leading comma that substring(1) strips:
                // seqs 2 and 5 give ",2,5" and the request sends "2,5". An empty builder means
                // nothing is selected.
                StringBuilder sb = new StringBuilder();
                for (ViewSetting angle : angles) {
                    if (angle.isSelect()) {
                        sb.append(",");
                        sb.append(angle.getSeq());
                    }
                }
                if (TextUtils.isEmpty(sb.toString())) {
                    ToastUtil.makeText(context.getString(R.string.zhc_not_select_angles));
                    return;
                }

                tipDialog.show();
                CAEventReporter.setCameraEvent("CAAngleDel");
                HttpAdapterManger.getCameraRequest().removeCameraViewAngles(AppApplication.devHostPresenter.getDevHost(cameraId), sb.substring(1), new ZResponse("/api/v3/remove-camera-viewangles", new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(String apiVersion, Object e) {
                        // Fires whatever handler the caller set on normalBar before the local list
                        // is updated.
                        normalBar.performClick();
                        editing = false;

                        // Removes from the end so that each removal does not shift the indices
                        // still to be checked.
                        for (int i = angles.size() - 1; i >= 0; i--) {
                            if (angles.get(i).isSelect()) {
                                angles.remove(i);
                            }
                        }
                        updateViewState();
                        adapter.notifyDataSetChanged();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        // On failure the list is kept, every selection is cleared and edit mode is
                        // left.
                        editing = false;
                        for (ViewSetting angle : angles) {
                            angle.setSelect(false);
                        }
                        updateViewState();
                        adapter.notifyDataSetChanged();
                        tipDialog.dismiss();
                    }
                }));
            }
        });

        adapter = new AngleAdapter();
        angleGridview.setAdapter(adapter);
        angleGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editing) {
                    // Toggles the selection of the tapped position only, then redraws so the mark
                    // appears or disappears.
                    for (int i = 0; i < angles.size(); i++) {
                        if (i == position) {
                            angles.get(i).setSelect(!angles.get(i).isSelect());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {

                    // Outside edit mode a tap turns the camera, gated by the listener with 1000 as
                    // lockTime and refused with a toast when the camera state is 0.
                    if(clickListener !=null &&  !clickListener.isCanOperate(1000)){
                        return;
                    }

                    if(virtualCamera.state == 0) {
                        ToastUtil.makeText(context.getString(R.string.device_offline));
                        return;
                    }
                    // The angle's seq, not its grid position, identifies the angle to turn to.
                    virtualCamera.onTurnView(angles.get(position).getSeq());
                    CAEventReporter.setCameraEvent("CAAngleView");
                }
            }
        });

        updateViewState();

        return rootView;
    }

    /**
     * Each getView inflates a fresh cell without reusing convertView, and getItem returns the
     * position rather than the setting.
     */
    public class AngleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return angles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.item_select_angle, null);
            ImageView angleImg = (ImageView) view.findViewById(R.id.angle_img);
            ImageView selectImg = (ImageView) view.findViewById(R.id.select_img);

            ViewSetting viewSetting = angles.get(position);
            DevHost host = AppApplication.devHostPresenter.getDevHost(cameraId);
            // Encryption method 0 loads the URL directly; any other method loads through Picture
            // with a session key from the host's camera and the angle's media key, and with no
            // host found the image is left as inflated.
            if (viewSetting.getEncryptmethod() == 0) {
                Glide.with(context).load(viewSetting.getViewurl()).placeholder(R.drawable.figure_big).into(angleImg);
            } else if (host != null) {
                Camera camera = (Camera) host.getResideUserData();
                Picture picture = new Picture(viewSetting.getViewurl(), viewSetting.getEncryptmethod(), CameraUtils.getBytesSessionKey(camera, viewSetting.getMediakey()));
                Glide.with(context).from(Picture.class).load(picture).placeholder(R.drawable.figure_big).into(angleImg);

            }

            // The check mark shows only in edit mode, so selection flags left on the objects stay
            // hidden otherwise.
            if (editing && viewSetting.isSelect()) {
                selectImg.setVisibility(View.VISIBLE);
            } else {
                selectImg.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Shows the empty layout when no angles remain, else the content with the edit button; in both
     * cases the normal bar is shown and the edit bar hidden. It does not change editing, so
     * callers reset that themselves.
     */
    private void updateViewState() {
        if (angles.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            editAngleLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
        }
        normalBar.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_angle: {
                // The listener may refuse entry to edit mode; lockTime 0 is passed here.
                if(clickListener !=null && !clickListener.isCanOperate(0)){
                    break;
                }
                editing = true;
                editAngleLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
                CAEventReporter.setCameraEvent("CAAngleEdit");
                break;
            }
            case R.id.cancel: {
                // Clears every selection before redrawing so no marks carry over into the next
                // edit.
                editing = false;
                for (ViewSetting angle : angles) {
                    angle.setSelect(false);
                }
                updateViewState();
                adapter.notifyDataSetChanged();
                CAEventReporter.setCameraEvent("CAAngleCancel");
                break;
            }
            case R.id.select_all: {
                // Marks every angle selected and redraws; edit mode and the bars stay as they are.
                for (ViewSetting angle : angles) {
                    angle.setSelect(true);
                }
                adapter.notifyDataSetChanged();
                CAEventReporter.setCameraEvent("CAAngleSelectAll");
                break;
            }
        }
    }

    /**
     * Lets the host refuse an action by returning false; grid taps pass 1000 and the edit button
     * passes 0.
     */
    public interface  ClickListener{
        boolean isCanOperate(int lockTime);
    }

}
