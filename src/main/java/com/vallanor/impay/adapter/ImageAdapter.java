/*
 * Supplies an endless carousel of images. getCount reports Integer.MAX_VALUE, and getView maps
 * each position onto the ids array with a modulus and sets that drawable as the item background. A
 * private dialog shows contact text built with MessageFormat and offers a call to the service
 * number through an ACTION_CALL intent.
 */
package com.vallanor.impay.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.rennemex.R;

import java.text.MessageFormat;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private SharedPreferences mSettings;
	private int[] ids;
	private LayoutInflater mInflater;

	public ImageAdapter(Context context, int[] data) {
		mContext = context;
		// The cast throws ClassCastException unless the context is a MainMenuActivity, so the
		// adapter can only be built from that activity.
		mSettings = ((MainMenuActivity)mContext).mSettings;
		ids = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the view scroll almost without end; ids must not be empty, or the
		// modulus in getView divides by zero.
		return Integer.MAX_VALUE;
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
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		ViewHolder holder = new ViewHolder();
		// the list is endless, so positions wrap around the image ids
		int clickNo = position % ids.length;
		holder.img = (ImageView) convertView.findViewById(R.id.imgView);
		// E.g. with 3 ids, position 7 gives 7 % 3 = 1 and shows ids[1].
		holder.img.setBackgroundResource(ids[clickNo]);
		return convertView;
	}
	
	private void showContactDialog() {
		// Fills the format placeholders in the contact text, including Constants.SERVICE_TEL;
		// Cancel just closes the dialog.
		new AlertDialog.Builder(mContext)
                .setTitle(cn.lansatec.libproject.R.string.app_name)
                .setIcon(R.drawable.icon)
                .setMessage(
                        MessageFormat.format(mContext.getResources().getString(R.string.text_more_contact_info), "www.service-site.example", Constants.SERVICE_TEL))
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 客服
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse(Constants.CONTACT_TEL));
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission on
                        // Android.
                        mContext.startActivity(intent);
                    }
                }).show();
	}

	static class ViewHolder {
		public ImageView img;
	}

}
