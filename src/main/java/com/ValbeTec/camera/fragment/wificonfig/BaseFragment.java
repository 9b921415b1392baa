/*
 * Gives the app's screens a shared base: a static list of views whose on-screen areas should be
 * excluded from gestures, toolbar and title setup, and a free-form user-data slot. initHeadView
 * needs `view` to be assigned first, because it looks up the toolbar and title inside it. It
 * clears the toolbar menu, can inflate a new one, and sends clicks to myOnOptionsItemSelected,
 * which subclasses override. The refresh, orientation and device-change methods are empty hooks
 * for subclasses to fill in.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ValbeTec.camera.resideMenu.DragLayout;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment
{
    public View view;
    public Toolbar myToolBar;
    public DragLayout dl;
    public TextView menuText;
    public ImageButton carmeraSetting;
    public static boolean isAddDevice = false;
    /**
     * Static, so all instances share this list; views stay in it until removeIgnoredView clears
     * it.
     */
    public static final List<View> ignoredViews = new ArrayList<View>();
    public Object userData;
    public ImageButton homeButton;
    
    public static void addIgnoredView(View v)
    {
        ignoredViews.add(v);
    }

    /**
     * Returns true when the event's point falls inside the visible global rectangle of any
     * registered view. If any exception is thrown during the scan, it is logged (when logging is
     * on) and the result is false.
     */
    public static boolean isInDisableDirection(MotionEvent event)
    {
        try
        {
            // One Rect is reused for every view, because getGlobalVisibleRect overwrites it on
            // each pass.
            Rect rect = new Rect();
            for (View v : ignoredViews)
            {
                v.getGlobalVisibleRect(rect);
                if (rect.contains((int)event.getX(), (int)event.getY()))
                {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            if(LogSwitch.isLogOn) e.printStackTrace();
        }
        return false;
    }

    public static void removeIgnoredView()
    {
        if (null != ignoredViews)
        {
            ignoredViews.clear();
        }
    }
    
    public void changeHeadTitle(String title)
    {
        if(menuText != null && title != null && !title.isEmpty())
        {
            this.menuText.setText(title);
        }
    }
    
    public Object getUserData() 
    {
        return userData;
    }
    
    /**
     * An itemXml of -1 means no menu. The menu is cleared first so that repeated calls don't stack
     * items. If the toolbar or title lookup fails, the exception is only logged, and menuText may
     * stay unset.
     */
    public void initHeadView(String title,int itemXml)
    {
        try
        {
			myToolBar = (Toolbar) view.findViewById(R.id.myToolBar);
			myToolBar.getMenu().clear();
			if (itemXml != -1)
			{
				this.myToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem menuItem)
					{
						return myOnOptionsItemSelected(menuItem);
					}
				});
				this.myToolBar.inflateMenu(itemXml);
			}
			this.menuText = ((TextView)view.findViewById(R.id.myTitle));
            setFragmentTitle(title);
        }
        catch(Exception e)
        {
            if(LogSwitch.isLogOn) e.printStackTrace();
        }
    }
    
    /**
     * Needs menuText to be set already, which initHeadView does. changeHeadTitle is the variant
     * that tolerates an unset menuText. Null or empty titles leave the existing text in place.
     */
    public void setFragmentTitle(String title) 
    {
        if(title != null && !title.isEmpty())
        {
            this.menuText.setText(title);
        }
    }
    
    public String getTitle()
    {
        return "";
    }

    /**
     * The default consumes every menu click by returning true and does nothing else.
     */
    public boolean myOnOptionsItemSelected(MenuItem item)
    {
        return true;
    }
    
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }
    
    public void upDataDragView(DragLayout dl)
    {
        this.dl = dl;
    }
    
    public void reflashFragment()
    {
        
    }
    
    public void setRequestedOrientation()
    {
        
    }
    
    public void deviceChangeUpdataFragment()
    {   
    }
}
