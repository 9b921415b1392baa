/*
 * Shows the router's tools in two four-column grids, one for built-in tools and one for plug-in
 * tools. Both grids are filled from RouterToolGroup.getTools(), keeping only items with status 1
 * and splitting them by bPlug. refreshToolsRunnable rebuilds the lists 500 ms after onCreateView
 * and after a matching reconnect, and it also dismisses the TipDialog. reflashSystemToolsByRecent
 * rebuilds them on resume and on RefreshToolBoxMessage. The public isConnected flag, written by
 * this fragment's RouterConnectedMessage handler and by the host, chooses between the tool grids
 * and an offline layout. setUserData must be called before onCreate, because the tool group is
 * built from that data there.
 */
package com.talletia.smartrouter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.entity.RouterToolBoxItem;
import com.talletia.smartrouter.util.RouterToolGroup;
import com.talletia.smartrouter.util.SaveListBySharedPre;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.eventbus.RefreshToolBoxMessage;
import com.welvitor.homecare.utils.eventbus.RouterConnectedMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.business.CPEManage;

public class RouterToolBoxFragment extends Fragment

{
    private RouterToolGroup toolGroup;
    private TipDialog tipDialog;
    private Handler handler;
    public View view;

    private RecyclerView systemToolRecycler;
    private SystemToolAdapter systemToolAdapter;
    /**
     * These exact list instances are handed to the adapters. Every rebuild therefore clears and
     * refills them in place and then notifies the adapters; assigning a new list would leave the
     * adapters showing the old one.
     */
    private final ArrayList<RouterToolBoxItem> systemTools = new ArrayList<>();

	private RecyclerView plugInToolRecycler;
    private SystemToolAdapter plugInToolAdapter;
    private final ArrayList<RouterToolBoxItem> plugInTools = new ArrayList<>();
    private LinearLayout plugLayout;

    private ScrollView scrollView;
    private LinearLayout offlineLayout;
    private TextView titleText;
    public Toolbar myToolBar;

    private SaveListBySharedPre recentToolsStore;
    private String recentToolsKey;
    private Object userData;
    /**
     * Written by the host as well as by onEvent. It defaults to false, so onResume shows the
     * offline layout until a connected state is set.
     */
    public boolean isConnected;
    
    /**
     * Applies the same filter as reflashSystemToolsByRecent and then dismisses the loading dialog.
     * Example: statuses 1 with bPlug true, 1 with bPlug false and 0 give one plug-in tool, one
     * built-in tool and one hidden tool. It is posted on the view's Handler, so it runs on the
     * main thread.
     */
    private final Runnable refreshToolsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            systemTools.clear();
			plugInTools.clear();
            ArrayList<RouterToolBoxItem> tools = toolGroup.getTools();
            for (int i = 0; i < tools.size(); i++)
            {
                if (tools.get(i).status == 1)
                {
					if (tools.get(i).bPlug)
					{//插件类工具
						 plugInTools.add(tools.get(i));
					}
					else
					{//内置类工具
                    	systemTools.add(tools.get(i));
					}
                }
            }
            systemToolAdapter.notifyDataSetChanged();
			plugInToolAdapter.notifyDataSetChanged();
            updatePlugLayoutVisibility();
            hideDialog();
        }
    };

    public static RouterToolBoxFragment newInstance()
    {
        return new RouterToolBoxFragment();
    }

    /**
     * Returns true as soon as any tool has status 0 or 3, and false for an empty tool list. It
     * needs onCreate to have built toolGroup.
     */
    public boolean hasPendingTools()
    {
        boolean hasPending = false;

        ArrayList<RouterToolBoxItem> tools = toolGroup.getTools();

        for (int i = 0; i < tools.size(); i++)
        {
            if ((tools.get(i).status == 0)
                    || (tools.get(i).status == 3))
            {
                hasPending = true;

                break;
            }
        }

        return hasPending;
    }

    public void hideDialog()
    {
        if (tipDialog != null)
        {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The recent-tools key is the current device's oid plus "_recent_tools", so each device
        // gets its own store.
        recentToolsKey = CPEManage.getInstance().getCurrentCPEDeivce().getOid() + "_recent_tools";
        recentToolsStore = new SaveListBySharedPre(getActivity(), recentToolsKey);
        // userData is cast to Router here, so the host must pass a Router through setUserData
        // before this fragment is created.
        toolGroup = new RouterToolGroup(getActivity(), (Router) userData);
        EventBus.getDefault().register(this);

        // The adapters are created in onCreate rather than onCreateView, so they and their backing
        // lists survive view recreation.
        systemToolAdapter = new SystemToolAdapter(getActivity(), systemTools);
		plugInToolAdapter = new SystemToolAdapter(getActivity(), plugInTools);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_router_toolbox, container, false);
        // The view fits system windows while visible; onHiddenChanged switches this off while the
        // fragment is hidden.
        view.setFitsSystemWindows(true);
        myToolBar = (Toolbar) view.findViewById(R.id.myToolBar);
        titleText = (TextView) view.findViewById(R.id.myTitle);
        systemToolRecycler = (RecyclerView) view.findViewById(R.id.system_tool);
		plugInToolRecycler = (RecyclerView) view.findViewById(R.id.plug_in_tool);
        plugLayout = (LinearLayout)view.findViewById(R.id.plug_layout);
        offlineLayout = (LinearLayout) view.findViewById(R.id.offline_layout);
        scrollView = (ScrollView) view.findViewById(com.taobao.accs.R.id.scrollView);
        titleText.setText(getString(R.string.router_toolbox_title));

        myToolBar.setNavigationIcon(R.drawable.app3_return);
        myToolBar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back navigation finishes the whole activity rather than returning to another
                // tab.
                getActivity().finish();
            }
        });
        // Both grids use four columns, so eight tools fill two rows.
        GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 4);
        systemToolRecycler.setLayoutManager(layoutManager1);
        systemToolRecycler.setAdapter(systemToolAdapter);

		GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 4);
		plugInToolRecycler.setLayoutManager(layoutManager2);
        plugInToolRecycler.setAdapter(plugInToolAdapter);

        systemToolAdapter.setOnItemClickLitener(new OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Delegates to the click listener stored on the tapped tool item.
                systemTools.get(position).listener.onClick(view);
				
                if (systemTools.get(position).bDoNext != true)
                    return;
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                Toast.makeText(getActivity(), position + " long click", Toast.LENGTH_SHORT).show();
            }
        });

        plugInToolAdapter.setOnItemClickLitener(new OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                plugInTools.get(position).listener.onClick(view);


                if (plugInTools.get(position).bDoNext != true)
                    return;
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                Toast.makeText(getActivity(), position + " long click", Toast.LENGTH_SHORT).show();
            }
        });
        // The Handler is created on the main thread with each new view, so the runnables it posts
        // touch views on that thread.
        handler = new Handler();
        systemToolAdapter.notifyDataSetChanged();
		plugInToolAdapter.notifyDataSetChanged();
        // The loading dialog stays visible until the first rebuild, which is posted 500 ms later,
        // dismisses it. If onDestroy comes first, the pending rebuild is removed and the dialog is
        // dismissed there.
        showDialog();
        handler.postDelayed(refreshToolsRunnable, 500);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Removing the queued rebuild keeps it from running against the adapters after the
            // fragment is destroyed.
            handler.removeCallbacks(refreshToolsRunnable);
        }
        hideDialog();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus's onEvent runs on the posting thread, so the rebuild is moved to the UI thread
     * because it notifies adapters and changes visibility.
     */
    public void onEvent(RefreshToolBoxMessage message)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                reflashSystemToolsByRecent();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (view != null)
        {
            if (hidden)
            {
                view.setFitsSystemWindows(false);
            }
            else
            {
                view.setFitsSystemWindows(true);
            }
            // Dispatches the window insets again so that the changed fitsSystemWindows setting
            // takes effect at once.
            ViewCompat.requestApplyInsets(view);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Chooses between the tool grids and the offline layout from isConnected. The offline
        // branch also dismisses any loading dialog, because no rebuild will follow it.
        if (isConnected)
        {
            offlineLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        else
        {
            hideDialog();
            offlineLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        reflashSystemToolsByRecent();

		if (!plugInTools.isEmpty())
		{
            plugLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			plugLayout.setVisibility(View.GONE);
		}
		plugInToolAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from the tool group's current statuses without touching the dialog. It
     * needs toolGroup and both adapters, which are all created in onCreate.
     */
    public void reflashSystemToolsByRecent()
    {
        systemTools.clear();
		plugInTools.clear();
        ArrayList<RouterToolBoxItem> tools = toolGroup.getTools();
        for (int i = 0; i < tools.size(); i++)
        {
            if (tools.get(i).status == 1)
            {
            	if (tools.get(i).bPlug)
				{//插件类工具
					 plugInTools.add(tools.get(i));
				}
				else
				{//内置类工具
	            	systemTools.add(tools.get(i));
				}
            }
        }
        systemToolAdapter.notifyDataSetChanged();
		plugInToolAdapter.notifyDataSetChanged();
        updatePlugLayoutVisibility();
    }

    /**
     * The null check covers calls made after onCreate but before onCreateView has set plugLayout,
     * such as an early RefreshToolBoxMessage.
     */
    private void updatePlugLayoutVisibility()
    {
        if (plugLayout != null)
        {
            plugLayout.setVisibility(plugInTools.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing until onCreate has built the tool group; after that it delegates to
     * handleIsRetryGetToolsSupport.
     */
    public void retryGetToolsSupport()
    {
        if(toolGroup != null){
            toolGroup.handleIsRetryGetToolsSupport();
        }
    }


    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    /**
     * Creates the TipDialog on the first call and reuses it afterwards, showing it only if it is
     * not already showing, so repeated calls never stack dialogs.
     */
    public void showDialog()
    {
        if (tipDialog != null)
        {
            if (!tipDialog.isShowing())
            {
                tipDialog.show();
            }
        }
        else
        {
            tipDialog = new TipDialog(getActivity());
            tipDialog.show();
        }
    }

    /**
     * Ignored when there is no current device or the message's oid differs from it. On connect it
     * shows the grids and posts a rebuild 500 ms later without showing the dialog. On disconnect
     * it shows the offline layout and dismisses the dialog. isConnected is updated only after the
     * layouts have been switched.
     */
    public void onEvent(RouterConnectedMessage message)
    {
        if (CPEManage.getInstance().getCurrentCPEDeivce() == null)
        {
            return;
        }
        String oid1 = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
        String oid2 = message.getOid();
        if (oid1.equals(oid2))
        {
            if (message.isConnected())
            {
                offlineLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                systemToolAdapter.notifyDataSetChanged();
				plugInToolAdapter.notifyDataSetChanged();
                handler.postDelayed(refreshToolsRunnable, 500);
            }
            else
            {
                offlineLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                hideDialog();
            }
            this.isConnected = message.isConnected();
        }
    }

    /**
     * One adapter class serves both grids. Each adapter holds the fragment's own list reference,
     * so getItemCount always reports the current size after a refill.
     */
    public class SystemToolAdapter extends RecyclerView.Adapter<SystemToolAdapter.ItemViewHolder> //泛型就是下面自定义的ViewHolder
    {
        private final Context context;
        private final ArrayList<RouterToolBoxItem> tools;

        public SystemToolAdapter(Context context, ArrayList<RouterToolBoxItem> tools)
        {
            this.context = context;
            this.tools = tools;
        }

        @Override
        public SystemToolAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) //创建Holder
        {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_router_system_tool, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Only status-1 items are bound, and the rebuild methods put only such items into the
         * lists.
         */
        @Override
        public void onBindViewHolder(final SystemToolAdapter.ItemViewHolder holder, int position) //绑定数据
        {
            if (tools.get(position).status != 1)
                return;

            holder.nameText.setText(tools.get(position).nameID);
            holder.iconView.setImageDrawable(getResources().getDrawable(tools.get(position).imgID));

            // Click handling is attached only if setOnItemClickLitener was called before binding,
            // which onCreateView does before the first rebuild.
            if (itemClickListener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the holder's layout position at click time instead of the position
                        // at bind time, so the click maps to the item now shown in that cell.
                        int pos = holder.getLayoutPosition();
                        itemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() //数据集的长度
        {
            return tools.size();
        }

        /**
         * 自定义的ViewHolder，持有每个Item的的所有界面元素
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            public final TextView nameText;
            public final ImageView iconView;

            public ItemViewHolder(View view)
            {
                super(view);
                nameText = (TextView) view.findViewById(R.id.name);
                iconView = (ImageView) view.findViewById(R.id.log_img);
            }
        }

        private OnItemClickLitener itemClickListener;

        public void setOnItemClickLitener(OnItemClickLitener listener)
        {
            this.itemClickListener = listener;
        }
    }

    /**
     * Both adapters receive an implementation in onCreateView, and it is stored in each adapter's
     * itemClickListener.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
