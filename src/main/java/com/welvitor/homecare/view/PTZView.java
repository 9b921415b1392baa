/*
 * Builds the pan-tilt control panel from a layout and wires the listeners given to the constructor
 * onto its buttons and direction pad. Each getView call inflates a new view and replaces the view
 * and directionLayout fields with it.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.view.View;

import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.R;

public class PTZView {


    public View view;
    public CloudDirectionLayout directionLayout;

    public final Context context;
    public final View.OnClickListener addAngleListener;
    public final View.OnClickListener navigationListener;
    public final CloudDirectionLayout.OnSteerListener steerListener;
    public final View.OnClickListener resetListener;

    public PTZView(Context context, View.OnClickListener addAngleListener, View.OnClickListener navigationListener, View.OnClickListener resetListener, CloudDirectionLayout.OnSteerListener steerListener) {
        this.context = context;
        this.addAngleListener = addAngleListener;
        this.navigationListener = navigationListener;
        this.resetListener = resetListener;
        this.steerListener=steerListener;
    }

    public View getView() {
        view = View.inflate(context, R.layout.view_ptz, null);
        // These listeners are set as given, even when null; a null one just leaves its button
        // without a click handler.
        view.findViewById(R.id.add_angle).setOnClickListener(addAngleListener);
        view.findViewById(R.id.navigation).setOnClickListener(navigationListener);
        directionLayout = (CloudDirectionLayout) view.findViewById(R.id.ptz_direction_control);
        directionLayout.setListener(steerListener);
        // A null resetListener hides the reset button entirely instead of leaving it on screen
        // without a handler.
        if (resetListener == null) {
            view.findViewById(R.id.reset).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.reset).setOnClickListener(resetListener);
        }
        return view;
    }


}
