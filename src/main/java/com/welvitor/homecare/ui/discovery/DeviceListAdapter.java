/*
 * Binds a collection of discovered devices to RecyclerView rows. Each row shows an icon chosen by
 * model name, plus the model name and serial number in upper case. The adapter keeps the
 * collection it was given and reads its size and items directly at bind time. Every bind replays
 * zoom and pop animations on the row's views.
 */
package com.welvitor.homecare.ui.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.UpnpDevices;
import com.welvitor.homecare.utils.AnimUtils;

import org.teleal.cling.model.meta.Device;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>{

	/**
	 * Holds the three child views, looked up once per inflated row, so binding does not search the
	 * view tree again.
	 */
	public class DeviceViewHolder extends RecyclerView.ViewHolder{

		public final ImageView deviceImage;

		public final TextView  modelName;
		public final TextView  serialNumber;
		
		public DeviceViewHolder(View itemView) {
			super(itemView);
			
			this.deviceImage = (ImageView) itemView.findViewById(R.id.discovery_device_image);
			this.modelName = (TextView) itemView.findViewById(R.id.discovery_device_model);
			this.serialNumber = (TextView) itemView.findViewById(R.id.discovery_device_sn);
		}		
	}
	
    public final Context context;

	public final UpnpDevices devices;
	
    public DeviceListAdapter(Context context,UpnpDevices devices) {
    	super();
    	this.context=context;
    	this.devices=devices;
    }

    @Override
    public int getItemCount() {
        // The row count follows the collection's size at the moment RecyclerView asks.
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder viewHolder, int position) {
    	Device device=this.devices.get(position);
    	
    	// Empty defaults keep toUpperCase and the icon lookup working when the entry is null; such
    	// a row shows empty texts and the icon for an empty model name.
    	String modelName="";
    	String serialNumber="";
    	if(device!=null){
    		modelName = device
    				.getDetails().getModelDetails().getModelName();
            
            // for serial number
            serialNumber=device.getDetails()
                    .getSerialNumber();
    	}
    	
    	
    	viewHolder.deviceImage.setImageResource(
    			UpnpDevices.getIcon(modelName));
    	// Animations run for 800 ms and restart on every bind, including when a recycled row
    	// scrolls back into view.
    	viewHolder.deviceImage.startAnimation(AnimUtils.scaleAnimZoomCenter(800));
    	viewHolder.modelName.setText(modelName.toUpperCase());
    	viewHolder.modelName.startAnimation(AnimUtils.scaleAnimPopR(800));
    	viewHolder.serialNumber.setText(serialNumber.toUpperCase());
    	viewHolder.serialNumber.startAnimation(AnimUtils.scaleAnimPopR(800));
    }//end onBindViewHolder.

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        // Inflated with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(this.context)
        		.inflate(R.layout.view_device_discovery_item,vg,false);
        		
        return new DeviceViewHolder(view);
    }
}//end class
