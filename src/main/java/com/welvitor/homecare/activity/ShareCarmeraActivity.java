/*
 * Shows a QR code that invites others to share one camera, and lists the accounts the camera is
 * already shared with as swipe-to-delete rows under that QR header. The camera id is taken from
 * the launch intent and used by every request. The requests are the shared-user list (on resume
 * and on pull-down), the invitation QR (on create and on tapping refresh) and the unbinding of one
 * user. Their replies all come back through onSuccess or onError, which tell them apart by the url
 * tag given to each ZResponse. The openHolder field lets at most one row stay swiped open at a
 * time.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.SlaveCameras;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCarmeraActivity extends HomecareActivity implements ResponseListener
{
    public Toolbar toolbar;
    public TextView refreshText;
    public TextView validTimeText;
    public ImageView qrCodeImage;
    public TextView titleText;
    public TextView cameraTypeText;
    /**
     * Holds an empty string until onCreate reads the "oid" extra; the pull-to-refresh, list,
     * invitation and unbind requests all use this field.
     */
    public String oid = "";
    public ListView shareUsersList;
    public View headerView;
    public TipDialog tipDialog;
    public PullToRefreshScrollView pullRefreshScrollView;
    public RelativeLayout accountLayout;
    /**
     * Holder of the row whose swipe is currently open. It is set when a row finishes opening and
     * cleared by closeOpenSwipe.
     */
    public ViewHolder openHolder = null;
    /**
     * Backing data for the adapter. A successful user-list reply replaces the whole list, and
     * getCount reads its size.
     */
    public List<SlaveCameras> slaveCameras = new ArrayList<SlaveCameras>();
    public MyAdapter adapter;
    public ShareCarmeraActivity()
    {
        super(R.string.null_tilte, ShareCarmeraActivity.class, 5);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_carmera);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_share_camera_listview_header, null);
        toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView)getView(R.id.myTitle);
        titleText.setText(R.string.zhc_camera_share_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shareUsersList = (ListView)findViewById(R.id.share_users);
        qrCodeImage = (ImageView)headerView.findViewById(R.id.share_account_qcode_img);
        validTimeText = (TextView)headerView.findViewById(R.id.share_account_valid_time);
        refreshText = (TextView)headerView.findViewById(R.id.share_account_refresh);
        cameraTypeText = (TextView)headerView.findViewById(R.id.share_camera_type); 
        adapter = new MyAdapter(this);
        accountLayout = (RelativeLayout)headerView.findViewById(R.id.share_account_layout);
        // The header must be added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        shareUsersList.addHeaderView(headerView);
        shareUsersList.setAdapter(adapter);
        pullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
                {
                    // Sends the same request as loadShareUsers, and onSuccess or onError ends the
                    // refresh spinner.
                    HttpAdapterManger.getOssxRequest().getShareUsers(oid,
                        new ZResponse("/api/get-shared-info-new", ShareCarmeraActivity.this));
                }
        });
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshScrollView.setControlListView(true);
        accountLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ShareCarmeraActivity.this,ShareAccountActivity.class);
                intent.putExtra("oid", getIntent().getStringExtra("oid"));
                startActivity(intent);
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                requestShareInvitation();
            }
        });
        // The listeners above only fire after onCreate returns, so they still see this value even
        // though it is assigned after they are registered.
        oid = getIntent().getStringExtra("oid");
        DevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
        // The camera type line is filled in only when a device host is known for this oid.
        if (devHost!=null)
        {
            cameraTypeText.setText(getString(R.string.zhc_camera_share_for,((Camera)devHost.getResideUserData()).getType()));
        }
        tipDialog = new TipDialog(this);
        tipDialog.changeTipWhenShowing(getString(R.string.null_tilte));
        // onResume runs right after this and loads the user list, so both requests go out on first
        // launch.
        requestShareInvitation();
    }

    @Override
    public void onError(String url, int errno)
    {
        // Any failed request only hides the dialog and stops the pull refresh; the QR code and
        // list keep their current content.
        tipDialog.dismiss();
        pullRefreshScrollView.onRefreshComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int clickedID = item.getItemId();
        switch (clickedID)
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        loadShareUsers();
    }

    private void loadShareUsers()
    {
        HttpAdapterManger.getOssxRequest().getShareUsers(oid,
                new ZResponse("/api/get-shared-info-new", this));
    }

    @Override
    public void onSuccess(String url, Object response)
    {
        // The dialog and refresh spinner are ended for every successful reply, whichever request
        // it answers.
        tipDialog.dismiss();
        pullRefreshScrollView.onRefreshComplete();
        if (url.equalsIgnoreCase("/api/get-shared-info-new"))
        {
            try
            {
                // The expected reply shape is {"result":{"cameras":[...]}}, and each array element
                // is mapped by Gson onto SlaveCameras.
                JSONArray cameras = ((JSONObject) response).getJSONObject("result").getJSONArray("cameras");
                Gson gson = new Gson();
                List<SlaveCameras> slaveCameras = gson.fromJson(cameras.toString(), new TypeToken<List<SlaveCameras>>()
                {
                }.getType());
                // A null parse result keeps the previous list. A JSONException also keeps it, but
                // the visibility and notify steps below still run.
                if (slaveCameras!=null)
                {
                    this.slaveCameras = slaveCameras;
                }
            }
            catch (JSONException e)
            {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
            // The local list is out of scope here, so this checks the field. The camera type line
            // is hidden when nobody shares the camera.
            if (slaveCameras == null||slaveCameras.isEmpty())
            {
                cameraTypeText.setVisibility(View.GONE);
            }else
            {
                cameraTypeText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }else if (url.equalsIgnoreCase("/api/share-camera-merge"))
        {
            try
            {
                String url2 = ((JSONObject)response).getJSONObject("result").optString("url");
                // The timeout is taken in seconds and defaults to 1800. For example, 1800 adds
                // 1,800,000 ms, so the tip shows a time 30 minutes from now.
                int qrcodeTimeout = ((JSONObject)response).getJSONObject("result").optInt("qrcodeTimeout",1800);
                // Draws the returned url as a 180 dp square QR bitmap, converted to pixels for
                // this screen.
                qrCodeImage.setImageBitmap(Utils.createQRImage(url2, Utils.dip2px(this, 180), Utils.dip2px(this, 180)));
                qrCodeImage.invalidate();
                validTimeText.setText(getString(R.string.zhc_camera_qcode_valid_tip, DateUtil.getTime(System.currentTimeMillis()+qrcodeTimeout*1000)));
            }
            catch (JSONException e)
            {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }catch (Exception e)
            {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
            
        }else if (url.equalsIgnoreCase("/api/unbind-invite-camera"))
        {
            // After a user is unbound the list is fetched again, and that reply redraws the rows.
            loadShareUsers();
        }
        // The device list is told to refresh after every successful reply, including plain list
        // loads.
        EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false,oid));
    }

    private void requestShareInvitation()
    {
        // The dialog is shown before the request, and onSuccess or onError dismisses it.
        tipDialog.show();
        HttpAdapterManger.getOssxRequest().getShareCarmerInvitaion(oid, "",
               new ZResponse("/api/share-camera-merge", this));
    }
    /**
     * Caches one row's views in the row view's tag, so recycled rows skip the findViewById calls.
     */
    public final class ViewHolder
    {
        public SwipeLayout swipeLy;
        public TextView user_info;
        public ImageView icon;
        public LinearLayout delete;
        public TextView no_use;
    }
    public class MyAdapter extends BaseAdapter
    {
        public final LayoutInflater inflater;

        public MyAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // Rows are read straight from slaveCameras by position. The ListView adds the header
            // itself, so positions here start at the first user.
            return slaveCameras.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            final SlaveCameras camera = slaveCameras.get(position);
            final boolean newRow = convertView == null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.sharecameralist, null);
                holder.user_info = (TextView)convertView.findViewById(R.id.user_info);
                holder.delete = (LinearLayout)convertView.findViewById(R.id.delete);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.no_use = (TextView)convertView.findViewById(R.id.no_use);
                holder.swipeLy = (SwipeLayout)convertView.findViewById(R.id.swipeLy);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // The listener is replaced on every bind so that it captures this position's camera,
            // not the one the recycled view showed before.
            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    tipDialog.show();
                    HttpAdapterManger.getOssxRequest().unBindInviteCamera("", camera.getSlaveuid(),camera.getOid(), new ZResponse(
                            "/api/unbind-invite-camera", ShareCarmeraActivity.this));
                }
            });
            // The share timestamp is shown as a day string by DateUtil.getDay.
            holder.no_use.setText(DateUtil.getDay(Long.valueOf(camera.getTs())));
            String username = camera.getSlavename();
            // Phone-number user names carry a "0086" country prefix that is not shown
            if(!TextUtils.isEmpty(username)&&!username.contains("@")
                    &&username.startsWith("0086")){
                // For example, "0086xyz" is shown as "xyz". Names containing "@" are left whole
                // even when they start with "0086".
                username = username.substring(4);
            }
            holder.user_info.setText(username);
            
            final ViewHolder finalHolder = holder;
            // Closes any open row before binding, because the recycled view may be the one left
            // open.
            closeOpenSwipe();
            holder.swipeLy.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The right edge reveals the delete view, and the row slides out to show it.
            holder.swipeLy.addDrag(SwipeLayout.DragEdge.Right, holder.delete);
            // The swipe listener depends only on the row's holder, so it is added once per row.
            if (newRow)
            holder.swipeLy.addSwipeListener(new SwipeLayout.SwipeListener()
            {
    
                @Override
                public void onStartOpen(SwipeLayout layout)
                {
                    // Closes the previously open row as this one starts opening; onOpen then
                    // records this row.
                    closeOpenSwipe();
                }
    
                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset)
                {
    
                }
    
                @Override
                public void onStartClose(SwipeLayout layout)
                {
    
                }
    
                @Override
                public void onOpen(SwipeLayout layout)
                {
                    // finalHolder belongs to the row view, not the position, so it stays valid
                    // when the view is recycled.
                    openHolder = finalHolder;
                }
    
                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel)
                {
    
                }
    
                @Override
                public void onClose(SwipeLayout layout)
                {
    
                }
            });
            
            return convertView;
        }
    }
    private void closeOpenSwipe()
    {
        if (openHolder != null)
        {
            // Animates the close only if the row is still open. The reference is cleared either
            // way.
            if (openHolder.swipeLy.getOpenStatus() == SwipeLayout.Status.Open)
            {
                openHolder.swipeLy.close(true);
            }
            openHolder = null;
        }
    }
}
