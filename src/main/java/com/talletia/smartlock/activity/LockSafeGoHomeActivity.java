/*
 * Shows the lock's safe-go-home rules as one row view per rule, and handles each row's delete and
 * enable callbacks. Every onResume reloads the config. In experience mode it comes from in-memory
 * data with no request; otherwise isNewApi picks the new API or the legacy one. Both routes set
 * goHomeConfig and call refreshList. Outside experience mode, deletes and toggles send a request
 * and reload the config afterwards, so the list shows what the server returned. In experience mode
 * they edit goHomeConfig in place. The menu item opens the rule editor with the known persons.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.peltelin.LogSwitch;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.AddSafeHomeView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHome;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockSafeGoHomeAndPerson;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockSafeGoHomeActivity extends HomecareActivity implements ResponseListener, AddSafeHomeView.HandlerListener
{

    public LinearLayout emptyLayout;

    public LinearLayout itemContainer;

    public ScrollView contentScroll;

    public TipDialog tipDialog;

    /**
     * Rules and persons for the lock; null until the first load. refreshList treats null like an
     * empty rule list.
     */
    public LockSafeGoHome goHomeConfig;

    public LockSafeGoHomeActivity()
    {
        super(R.string.null_tilte, LockSafeGoHomeActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_safe_go_home);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar_portrait));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentScroll = (ScrollView) findViewById(R.id.safe_go_home_content_scrollview);
        itemContainer = (LinearLayout) findViewById(R.id.safe_go_home_content_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.safe_go_home_empty_layout);

        tipDialog = new TipDialog(this, "");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Experience mode reads AppApplication.lockExperienceData directly and sends no request,
        // so no dialog is shown.
        if (AppApplication.isExperience)
        {
            goHomeConfig = AppApplication.lockExperienceData.getSafeGoHome();
            refreshList();
        }
        else
        {
            // Dismissed by the load callback, or by onSuccess or onError for the legacy path.
            tipDialog.show();
            loadConfig();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add_member, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.save)
        {
            Intent intent = new Intent(this, LockSafeGoHomeRuleActivity.class);
            // The members extra is added only when persons exist; otherwise the rule screen gets
            // no list.
            if (null != goHomeConfig && !goHomeConfig.getAllPersons().isEmpty())
                intent.putExtra("members", goHomeConfig.getAllPersons());
            startActivity(intent);
        }
        // After starting the rule screen, the event still goes to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void loadConfig()
    {
        // Decides between the callback-based API and the legacy ZResponse one for the app-wide
        // device.
        boolean isNew = LockRequestLinks.isNewApi(AppApplication.deviceId);
        if (isNew)
        {
            LockRequestLinks.getLockSafeGohomeCfgAndPerson(AppApplication.deviceId,
                                                           new LockRequestLinks.ResponseResult()
                                                           {
                                                               @Override
                                                               public void success(Object object)
                                                               {
                                                                   tipDialog.dismiss();
                                                                   // The new API returns a combined object, and only
                                                                   // the part from getOldLockSafeCfg is shown.
                                                                   LockSafeGoHomeAndPerson groupPushBean = (LockSafeGoHomeAndPerson) object;
                                                                   goHomeConfig = groupPushBean.getOldLockSafeCfg();
                                                                   refreshList();
                                                               }

                                                               @Override
                                                               public void fail(CloudError err)
                                                               {
                                                                   // On failure goHomeConfig and the list stay as they
                                                                   // were.
                                                                   tipDialog.dismiss();
                                                               }
                                                           });
        }
        else
        {
            // The legacy load is tagged "/api/getsafegohome", which onSuccess and onError use to
            // tell it apart from changes.
            HttpAdapterManger.getLockRequest()
                             .getLockSafeGoHome(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                                                AppApplication.proxyId,
                                                new ZResponse("/api/getsafegohome",
                                                              this));
        }
    }

    private void deleteConfig(String shortId)
    {
        boolean isNew = LockRequestLinks.isNewApi(AppApplication.deviceId);
        if (isNew)
        {
            LockRequestLinks.delLockSafeGoHomeCfg(AppApplication.deviceId,
                                                  AppApplication.signinfo.getUser().getUid(),
                                                  shortId,
                                                  new LockRequestLinks.ResponseResult()
                                                  {
                                                      @Override
                                                      public void success(Object object)
                                                      {
                                                          // After a delete the dialog stays open, and the
                                                          // reload's callback dismisses it.
                                                          loadConfig();
                                                      }

                                                      @Override
                                                      public void fail(CloudError err)
                                                      {
                                                          tipDialog.dismiss();
                                                      }
                                                  });
        }
        else
        {
            // Tagged "/api/v2/delsafegohome", so onSuccess and onError treat it as a change and
            // reload.
            HttpAdapterManger.getLockRequest()
                             .delsafegohome(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                                            shortId,
                                            new ZResponse("/api/v2/delsafegohome",
                                                          this));
        }
    }

    private void refreshList()
    {
        // Cleared first so repeated refreshes on each resume or reload do not stack duplicate
        // rows.
        itemContainer.removeAllViews();
        if (null != goHomeConfig && !goHomeConfig.getGoHomeItem().isEmpty())
        {
            contentScroll.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 30 dp gap below every rule row, converted to pixels for this screen.
            lp.bottomMargin = Utils.dip2px(this, 30);
            for (LockSafeGoHomeSet item : goHomeConfig.getGoHomeItem())
            {
                // Each row gets the rule, all persons and this activity as listener, so its
                // buttons call delete and enable here.
                AddSafeHomeView addSafeHomeView = new AddSafeHomeView(LockSafeGoHomeActivity.this,
                                                                      item,
                                                                      goHomeConfig.getAllPersons(),
                                                                      this);
                itemContainer.addView(addSafeHomeView.getView(), lp);
            }
        }
        else
        {
            contentScroll.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String api, Object param)
    {
        if ("/api/getsafegohome".equals(api))
        {
            tipDialog.dismiss();
            // The cast is guarded. A param of another type is logged only when LogSwitch is on,
            // and the list is left unchanged.
            try
            {
                goHomeConfig = (LockSafeGoHome) param;
                refreshList();
            }
            catch (Exception e)
            {
                if (LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Any other response is a delete or toggle, so the config is reloaded to show the
            // result.
            loadConfig();
        }

    }

    @Override
    public void onError(String api, int err)
    {
        // A failed load only closes the dialog. A failed change still triggers a reload so the
        // rows match the server state.
        if ("/api/getsafegohome".equals(api))
        {
            tipDialog.dismiss();
        }
        else
        {
            loadConfig();
        }
    }

    @Override
    public void delete(String shortId)
    {
        if (AppApplication.isExperience)
        {
            // Removes the first rule whose shortId matches, ignoring case. The break stops the
            // for-each before removal would make its next step throw
            // ConcurrentModificationException.
            for (LockSafeGoHomeSet item : goHomeConfig.getGoHomeItem())
            {
                if (shortId.equalsIgnoreCase(item.getShortId()))
                {
                    goHomeConfig.getGoHomeItem().remove(item);
                    break;
                }
            }
            refreshList();
        }
        else
        {
            // Outside experience mode, deleteConfig sends the request; the dialog stays until the
            // reload or failure path dismisses it.
            tipDialog.show();
            deleteConfig(shortId);
        }
    }

    @Override
    public void enable(String shortId, boolean enable)
    {
        if (AppApplication.isExperience)
        {
            // Every matching rule gets "1" or "0", and the list is rebuilt from goHomeConfig.
            for (LockSafeGoHomeSet item : goHomeConfig.getGoHomeItem())
            {
                if (item.getShortId().equals(shortId))
                {
                    item.setEnable(enable ? "1" : "0");
                }
                refreshList();
            }
        }
        else
        {
            tipDialog.show();
            // If no rule matches shortId, the request is built from this empty LockSafeGoHomeSet.
            LockSafeGoHomeSet itemDto = new LockSafeGoHomeSet();
            for (LockSafeGoHomeSet item : goHomeConfig.getGoHomeItem())
            {
                if (item.getShortId().equals(shortId))
                {
                    itemDto = item;
                    break;
                }
            }

            boolean isNew = LockRequestLinks.isNewApi(AppApplication.deviceId);
            if (isNew)
            {
                // The new API resends the whole rule (name, time, repeat) with only the enable
                // flag replaced.
                com.google.gson.JsonObject object = new com.google.gson.JsonObject();
                object.addProperty("di", AppApplication.deviceId);
                object.addProperty("uid", AppApplication.signinfo.getUser().getUid());
                object.addProperty("insname", itemDto.getInsname());
                object.addProperty("time", itemDto.getTime());
                object.addProperty("repeat", itemDto.getRepeat());
                object.addProperty("enable", enable ? "1" : "0");
                LockRequestLinks.putLockSafeGoHomeCfg(AppApplication.deviceId,
                                                      shortId,
                                                      object,
                                                      new LockRequestLinks.ResponseResult()
                                                      {
                                                          @Override
                                                          public void success(Object object)
                                                          {
                                                              loadConfig();
                                                          }

                                                          @Override
                                                          public void fail(CloudError err)
                                                          {
                                                              tipDialog.dismiss();
                                                          }
                                                      });
            }
            else
            {
                // The legacy API sends just the shortId and the flag, tagged so the response goes
                // to onSuccess or onError and triggers a reload.
                HttpAdapterManger.getLockRequest()
                                 .setSafegohomeenable(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                                                      shortId,
                                                      enable ? "1" : "0",
                                                      new ZResponse("/api/v2/setSafegohomeenable",
                                                                    LockSafeGoHomeActivity.this));
            }
        }
    }
}
